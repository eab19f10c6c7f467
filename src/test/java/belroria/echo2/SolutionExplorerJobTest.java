/*
 * Checks the Solution Explorer from opening to deleting, against four seeded SOLUTIONS rows of
 * book useqte. open builds the application the way the container would, with a proxy
 * ContainerContext that returns the chosen cookie. The test first checks the login label with and
 * without the cookie. It then builds a SolutionExplorer for the book and checks node counts,
 * selection, the list window and the delete window. find and collect search the component tree for
 * the windows, labels and buttons the commands create.
 */
package belroria.echo2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;

import junit.framework.TestCase;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.webcontainer.ContainerContext;

import belroria.ProblemID;
import belroria.JobTestDb;
import echopointng.PushButton;

/**
 * The Solution Explorer as the Echo2 container runs it: the application opened with and without
 * the belroria_admin cookie, a book's tree, the solutions of a node listed and deleted.
 */
public class SolutionExplorerJobTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		// Clearing first means rows left by a run that stopped before tearDown cannot double the
		// counts asserted below.
		tearDown();
		// Three rows are in chapter 1 (two on page 10, one on page 11) and one is in chapter 2,
		// which gives the bracketed counts [4], [3], [1] and [2] asserted below.
		JobTestDb.update("INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('useqte', 'Useq Explorer')",
				"INSERT INTO SOLUTIONS(PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PAGENUMBER, PROBLEMNUMBER) VALUES"
						+ " ('useqte_1_1_A_1_10', 'useqte', '1', '1', 'A', 10, '1'), ('useqte_1_1_A_2_10', 'useqte', '1', '1', 'A', 10, '2'),"
						+ " ('useqte_1_1_A_3_11', 'useqte', '1', '1', 'A', 11, '3'), ('useqte_2_1_B_1_20', 'useqte', '2', '1', 'B', 20, '1')");
	}

	@Override
	protected void tearDown() throws Exception {
		JobTestDb.update("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'useqte'", "DELETE FROM BOOKINFO WHERE TEXTCODE = 'useqte'");
	}

	public void testExploreListAndDelete() throws Exception {
		// With a null cookie, getCookies returns an empty array, so the application shows the
		// administrator label.
		assertNotNull(find(open(null).getDefaultWindow(), Label.class, "You must be logged in as a Belroria Administrator"));

		SolutionExplorerApplication app = open("useq");
		assertNull(find(app.getDefaultWindow(), Label.class, "You must be logged in as a Belroria Administrator"));
		BookData book = null;
		// The whole model is scanned and the last match is kept; if no entry is useqte, book stays
		// null and is passed on as null.
		for (int i = 0; i < app._lModel.size(); i++) {
			if (((BookData) app._lModel.get(i)).getTextCode().equals("useqte"))
				book = (BookData) app._lModel.get(i);
		}
		SolutionExplorer se = new SolutionExplorer(book);
		// Each bracket counts the rows under a node: 4 for the book, 3 for chapter 1 and 1 for
		// chapter 2.
		assertEquals("useqte (Useq Explorer)  [4]", se._root.button.getText());
		assertEquals("Chapter: 1 [3]", se._root.children.get(0).button.getText());
		assertEquals("Chapter: 2 [1]", se._root.children.get(1).button.getText());

		// gotoIndex takes the problem id apart and selects the node of problem 2 on page 10, which
		// _selected then holds.
		se.gotoIndex(new SolutionIndex(new ProblemID("useqte_1_1_A_2_10")));
		assertEquals("useqte_1_1_A_2_10", ((ProblemNumberData) se._selected.data).getGuid());

		// The first child at each of four levels below the root is the page-10 node, which holds
		// problems 1 and 2.
		SolutionExplorer.Node page10 = se._root.children.get(0).children.get(0).children.get(0).children.get(0);
		assertEquals("Page: 10 [2]", page10.button.getText());
		page10.select();
		// The list and delete commands act on the selected node and add their windows under the
		// default window, where find looks for them by type.
		se.actionPerformed(new ActionEvent(this, "list"));
		ViewSolutionsWindow view = (ViewSolutionsWindow) find(app.getDefaultWindow(), ViewSolutionsWindow.class, null);
		assertEquals(2, view._table.getModel().getRowCount());
		assertEquals("2", view._table.getModel().getValueAt(5, 1));

		// The delete window states how many rows it will remove, 2 here, before its Delete button
		// is pressed.
		se.actionPerformed(new ActionEvent(this, "delete"));
		Component delete = find(app.getDefaultWindow(), DeleteSolutionWindow.class, null);
		assertNotNull(find(delete, Label.class, "Will Delete == 2"));
		((PushButton) find(delete, PushButton.class, "Delete")).doAction();
		// The query returns its count as text, so "0" means every page-10 row is gone.
		assertEquals("0", JobTestDb.query("SELECT count(*) FROM SOLUTIONS WHERE BOOKTITLE = 'useqte' AND PAGENUMBER = 10"));
		// The root label is refreshed after the delete: 4 rows minus the 2 on page 10 leaves [2].
		assertEquals("useqte (Useq Explorer)  [2]", se._root.button.getText());
	}

	/** The application as the Echo2 servlet opens it, for a request with (or without) the belroria_admin cookie. */
	static SolutionExplorerApplication open(final String adminCookie) {
		SolutionExplorerApplication app = new SolutionExplorerApplication();
		// The proxy answers getCookies and getInitialRequestParameterMap; every other
		// ContainerContext method returns null.
		app.setContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME, Proxy.newProxyInstance(ContainerContext.class.getClassLoader(),
				new Class[] { ContainerContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getCookies"))
							return adminCookie == null ? new Cookie[0] : new Cookie[] { new Cookie("belroria_admin", adminCookie) };
						if (m.getName().equals("getInitialRequestParameterMap"))
							return Collections.EMPTY_MAP;
						return null;
					}
				}));
		// The application is made the active instance before doInit, as the container does while
		// it serves a request.
		ApplicationInstance.setActive(app);
		app.doInit();
		return app;
	}

	/** The first component of the type (and, for labels and buttons, the text) under c. */
	static Component find(Component c, Class<?> type, String text) {
		// The tree is flattened parent-first, so the first match is the shallowest one on the
		// leftmost path.
		List<Component> all = new ArrayList<Component>();
		collect(c, all);
		for (Component x : all) {
			// With text given, any component that is not a Label is cast to the Echo2 Button to
			// read its text; a null text matches any component of the type.
			if (type.isInstance(x) && (text == null || text.equals(x instanceof Label ? ((Label) x).getText()
					: ((nextapp.echo2.app.Button) x).getText())))
				return x;
		}
		return null;
	}

	/**
	 * Pre-order recursion: the component is added before its children, which are visited in their
	 * order.
	 */
	static void collect(Component c, List<Component> all) {
		all.add(c);
		for (Component child : c.getComponents())
			collect(child, all);
	}
}
