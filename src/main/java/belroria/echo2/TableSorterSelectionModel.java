/*
 * Keeps the table's row selection in a BitSet keyed by unsorted model row, so a selected record
 * stays selected when the TableSorter reorders rows. Public methods take and return sorted (view)
 * rows and translate them through tableSorter.modelIndex, while the private Unsorted methods work
 * on the bitset directly. Every bit that actually changes, and each clear or mode change, notifies
 * the registered ChangeListeners through fireValueChanged.
 */
package belroria.echo2;

import java.io.Serializable;
import java.util.BitSet;
import java.util.EventListener;

import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.event.EventListenerList;
import nextapp.echo2.app.list.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selection model for a table backed by a TableSorter; selections are stored
 * by unsorted (model) index.
 */
public class TableSorterSelectionModel implements ListSelectionModel, Serializable {

	private EventListenerList listenerList = new EventListenerList();

	private int selectionMode = SINGLE_SELECTION;
	private BitSet selection = new BitSet();
	/**
	 * Cached lowest set bit, or -1 when nothing is selected; setSelectedUnsortedIndex and
	 * clearSelection keep it current.
	 */
	private int minSelectedUnsortedIndex = -1;

	private static Logger log = LoggerFactory
			.getLogger(TableSorterSelectionModel.class);

	TableSorter tableSorter;

	public TableSorterSelectionModel(TableSorter tableSorter) {
		this.tableSorter = tableSorter;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.addListener(ChangeListener.class, l);
	}

	public void clearSelection() {
		// Replacing the BitSet drops every bit at once, so listeners get one event rather than one
		// per row.
		selection = new BitSet();
		minSelectedUnsortedIndex = -1;
		fireValueChanged();
	}

	/**
	 * Notifies all listeners that the values of the model have changed. Causes
	 * ChangeEvents to be sent to all ChangeListeners.
	 */
	protected void fireValueChanged() {
		ChangeEvent e = new ChangeEvent(this);
		EventListener[] listeners = listenerList
				.getListeners(ChangeListener.class);
		for (int index = 0; index < listeners.length; ++index) {
			((ChangeListener) listeners[index]).stateChanged(e);
		}
	}

	/**
	 * Maps each set bit to its sorted row and keeps the largest, so the result follows the current
	 * sort, not model order. If the sorter shows model rows [2,0,1], bits {0,2} map to sorted rows
	 * 1 and 0, giving 1 here and 0 from getMinSelectedIndex. A bit whose lookup throws
	 * ArrayIndexOutOfBoundsException is skipped.
	 */
	public int getMaxSelectedIndex() {
		int maxSelectedSortedIndex = selection.length() == 0 ? -1
				: Integer.MIN_VALUE;

		for (int i = 0; i < selection.length(); ++i) {
			try {
				if (!selection.get(i)) {
					continue;
				}
				int sortedIndex = toSortedIndex(i);
				if (sortedIndex > maxSelectedSortedIndex) {
					maxSelectedSortedIndex = sortedIndex;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}

		return maxSelectedSortedIndex;
	}


	private int getMaxSelectedUnsortedIndex() {
		// BitSet.length is the highest set bit plus one, so this gives -1 on an empty selection.
		return selection.length() - 1;
	}

	/**
	 * Linear search over sorted positions with no upper bound. It ends on a match or when
	 * modelIndex throws.
	 */
	private int toSortedIndex(int unsortedIndex) {
		for (int j = 0;; ++j) {
			if (tableSorter.modelIndex(j) == unsortedIndex) {
				return j;
			}
		}
	}


	public int getMinSelectedIndex() {
		int minSelectedSortedIndex = selection.length() == 0 ? -1
				: Integer.MAX_VALUE;

		for (int i = 0; i < selection.length(); ++i) {
			try {
				if (!selection.get(i)) {
					continue;
				}
				int sortedIndex = toSortedIndex(i);
				if (sortedIndex < minSelectedSortedIndex) {
					minSelectedSortedIndex = sortedIndex;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}

		return minSelectedSortedIndex;
	}

	private int getMinSelectedUnsortedIndex() {
		return minSelectedUnsortedIndex;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public boolean isSelectedIndex(int sortedIndex) {
		try {
			// A sorted row outside the sorter's range counts as not selected.
			return isSelectedUnsortedIndex(tableSorter.modelIndex(sortedIndex));
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	private boolean isSelectedUnsortedIndex(int unsortedIndex) {
		return selection.get(unsortedIndex);
	}

	public boolean isSelectionEmpty() {
		 if(selection.length() == 0)
			 return true;
		 
		 return false;
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.removeListener(ChangeListener.class, l);
	}

	public void setSelectedIndex(int sortedIndex, boolean newValue) {
		try {
			setSelectedUnsortedIndex(tableSorter.modelIndex(sortedIndex),
					newValue);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	private void setSelectedUnsortedIndex(int unsortedIndex, boolean newValue) {
		boolean oldValue = isSelectedUnsortedIndex(unsortedIndex);

		// When the bit already has the requested value, the method returns before any event is
		// fired.
		if (!oldValue == !newValue) {
			return; // value in bitset already matches
		}

		if (newValue) {
			// Single mode first clears the current selection through a recursive call, which fires
			// its own event, so selecting a new row notifies listeners twice.
			if (selectionMode == SINGLE_SELECTION
					&& getMinSelectedIndex() != -1) {
				// only one value can be selected in single selection mode
				setSelectedUnsortedIndex(getMinSelectedUnsortedIndex(), false);
			}
			selection.set(unsortedIndex);
			if (unsortedIndex < minSelectedUnsortedIndex
					|| minSelectedUnsortedIndex == -1) {
				minSelectedUnsortedIndex = unsortedIndex;
			}
		} else {
			selection.clear(unsortedIndex);

			// if we have deselected the minimum, find the new minimum
			if (unsortedIndex == minSelectedUnsortedIndex) {
				// Scans up from 0 to the old highest bit for the next set bit. For example, bits
				// {3,5} with 3 cleared give 5. If no bit remains, the minimum stays -1.
				int max = getMaxSelectedUnsortedIndex();
				minSelectedUnsortedIndex = -1;
				for (int i = 0; i <= max; ++i) {
					if (selection.get(i)) {
						minSelectedUnsortedIndex = i;
						break;
					}
				}
			}
		}

		fireValueChanged();
	}

	/**
	 * When leaving multiple selection mode, all selected rows except the
	 * lowest one are deselected.
	 */
	public void setSelectionMode(int selectionMode) {

		// The row kept is the lowest model row, not the lowest visible row. One event fires per
		// bit actually cleared, plus the final one below, which is sent even when the mode is
		// unchanged.
		if (selectionMode != MULTIPLE_SELECTION
				&& this.selectionMode == MULTIPLE_SELECTION) {
			int maxSelectedIndex = getMaxSelectedUnsortedIndex();
			for (int i = minSelectedUnsortedIndex + 1; i <= maxSelectedIndex; i++) {
				setSelectedUnsortedIndex(i, false);
			}
		}

		this.selectionMode = selectionMode;

		fireValueChanged();
	}
	
}
