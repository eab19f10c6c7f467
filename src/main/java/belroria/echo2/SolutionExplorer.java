/*
 * Shows a lazily loaded, clickable tree over the SOLUTIONS rows of one book, with the levels
 * chapter, section, problem set, page and then problem numbers. Each Node runs its own grouped
 * query only when it is expanded. A click selects the node, and the menu actions in
 * actionPerformed work on that shared _selected node. refresh rebuilds the tree from a new root
 * and clears the selection; gotoIndex walks a SolutionIndex path down the levels, expanding as it
 * goes. All database reads go through query, which copies result rows into arrays before releasing
 * the connection.
 */
package belroria.echo2;

import echopointng.MenuBar;
import echopointng.MenuItem;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.webcontainer.command.BrowserOpenWindowCommand;

import org.slf4j.LoggerFactory;

/**
 * The explorer of one book: a tree of its solutions (book, chapters,
 * sections, problem sets, pages, problem numbers, each with its count of
 * solutions) whose selected node can be listed (ViewSolutionsWindow),
 * deleted (DeleteSolutionWindow) or, for a problem, viewed.
 */
public class SolutionExplorer extends Column implements ActionListener {

    BookData _book;
    Column _tree;
    /**
     * Root node for the book; replaced on every refresh.
     */
    Node _root;
    /**
     * Node whose button is highlighted. Every menu action except Refresh works on it, and while it
     * is null they only show an error.
     */
    Node _selected;

    public SolutionExplorer(BookData book) {
        _book = book;

        MenuBar mb = new MenuBar();
        addMenuItem(mb, "View Solutions", "list", "List the solutions of the selected node");
        addMenuItem(mb, "Delete", "delete", "Delete the solutions of the selected node");
        addMenuItem(mb, "View Solution", "dynamic", "View the selected problem's solution");
        addMenuItem(mb, "Refresh", "refresh", "Reload the tree from the database");
        add(mb);

        _tree = new Column();
        _tree.setInsets(new Insets(5));
        add(_tree);
        // A failed initial load is shown in the app rather than thrown, and the menu stays in
        // place so Refresh can retry.
        try {
            refresh();
        } catch (Exception e) {
            SolutionExplorerServlet.getApp().showError(e, "Could not read book '" + book.getTextCode() + "'");
        }
    }

    private void addMenuItem(MenuBar mb, String text, String command, String tip) {
        MenuItem mi = new MenuItem(text);
        mi.setActionCommand(command);
        mi.setToolTipText(tip);
        mi.addActionListener(this);
        mb.add(mi);
    }

    /** Reload the tree from the database, collapsed to the book's chapters. */
    public void refresh() throws Exception {
        // The total count is stored on the book before the root Node is built, because the root
        // button's label comes from the book's toStringWithCount.
        List<Object[]> rows = query("select count(*) from SOLUTIONS where BOOKTITLE = ?", _book.getTextCode());
        _book.setCount(((Number) rows.get(0)[0]).intValue());
        _tree.removeAll();
        // The old nodes are discarded, so the selection is cleared to stop it pointing at a node
        // that is no longer shown.
        _selected = null;
        // The root index carries only the text code; null fields and page 0 mean nothing below the
        // book is narrowed.
        _root = new Node(_book, new SolutionIndex(_book.getTextCode(), null, null, null, 0, null), 0);
        _tree.add(_root.column);
        // Expanding the root loads one child per chapter; deeper levels load only when clicked or
        // reached by gotoIndex.
        _root.expand();
    }

    /** Expand the tree down to the index and select the deepest node found. */
    public void gotoIndex(SolutionIndex si) throws Exception {
        Node node = _root;
        // Values in level order: chapter, section, problem set, page as text, problem number. Each
        // is compared with Node.key of the children at that level.
        String[] path = { si.getChapter(), si.getSection(), si.getProbset(), String.valueOf(si.getPagenumber()),
                si.getProbnum() };
        // Example: if the chapter matches but the section does not, the loop breaks at level 1.
        // The chapter node is then selected, already expanded to show its sections.
        for (int level = 0; level < path.length; level++) {
            node.expand();
            Node next = null;
            // There is no break on a match, so if two children share a key, the last one wins.
            for (Node child : node.children) {
                if (child.key().equals(path[level]))
                    next = child;
            }
            if (next == null)
                break;
            node = next;
        }
        node.select();
    }

    /** Open the solution with this pid in a new browser window. */
    public static void viewDynamicSolution(String pid) {
        // Queues a client command on the active application instance that opens the tutor page for
        // this pid in a new browser window.
        ApplicationInstance.getActive().enqueueCommand(
                new BrowserOpenWindowCommand("/tutor?pid=" + pid, "_blank", null));
    }

    public void actionPerformed(ActionEvent evt) {
        String ac = evt.getActionCommand();
        SolutionExplorerApplication app = SolutionExplorerServlet.getApp();
        try {
            // Refresh is handled first because it needs no selection.
            if ("refresh".equals(ac)) {
                refresh();
                return;
            }
            if (_selected == null) {
                app.showError(null, "Select a node of the tree first");
            } else if ("list".equals(ac)) {
                app.addWindow(new ViewSolutionsWindow(_selected.index));
            } else if ("delete".equals(ac)) {
                // The delete window gets a listener that reloads the whole tree so the counts
                // reflect the deletion; a failure there is only logged.
                app.addWindow(new DeleteSolutionWindow(_selected.index, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            refresh();
                        } catch (Exception ex) {
                            LoggerFactory.getLogger(SolutionExplorer.class).info("Error refreshing", ex);
                        }
                    }
                }));
            } else if ("dynamic".equals(ac)) {
                // Only problem-number leaves are viewable; their guid is passed as the tutor
                // page's pid.
                if (_selected.data instanceof ProblemNumberData)
                    viewDynamicSolution(((ProblemNumberData) _selected.data).getGuid());
                else
                    app.showError(null, "Select a problem number to view its solution");
            }
        } catch (Exception e) {
            // Any exception from a query or a window constructor is shown to the user with the
            // command name instead of being propagated.
            app.showError(e, "Could not perform '" + ac + "'");
        }
    }

    /**
     * Parameters are bound in order to the ? placeholders. The whole result is read into memory,
     * one Object[] per row with one entry per column, before the resources are released in
     * finally.
     */
    static List<Object[]> query(String sql, Object... params) throws Exception {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            ps = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            rs = ps.executeQuery();
            List<Object[]> rows = new ArrayList<Object[]>();
            int cols = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[cols];
                for (int c = 0; c < cols; c++)
                    row[c] = rs.getObject(c + 1);
                rows.add(row);
            }
            return rows;
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

    /**
     * Each clause adds one level's column to the one before, so a level's query binds the text
     * code and then its ancestors' values in this order.
     */
    static final String WHERE_CHAPTER = " where BOOKTITLE = ? and CHAPTERTITLE = ?";
    static final String WHERE_SECTION = WHERE_CHAPTER + " and SECTIONTITLE = ?";
    static final String WHERE_PROBSET = WHERE_SECTION + " and PROBLEMSET = ?";

    /** A node of the tree: its data object, the solutions it stands for, its button and children. */
    class Node implements ActionListener {
        Object data;
        SolutionIndex index;
        int depth;
        Column column = new Column();
        Button button;
        List<Node> children;
        /**
         * Non-null only while the node is expanded; collapse drops it, so the next expand queries
         * the database again for fresh rows.
         */
        Column childColumn;

        Node(Object data, SolutionIndex index, int depth) {
            this.data = data;
            this.index = index;
            this.depth = depth;
            button = new Button(data instanceof BookData ? ((BookData) data).toStringWithCount() : data.toString());
            // The left inset grows by 16 per level to indent the tree; for example, a section node
            // at depth 2 is indented 32.
            button.setInsets(new Insets(new Extent(depth * 16), new Extent(1), new Extent(2), new Extent(1)));
            button.addActionListener(this);
            column.add(button);
        }

        /** this node's value on the path of a SolutionIndex */
        String key() {
            if (data instanceof ChapterData)
                return ((ChapterData) data).getTitle();
            if (data instanceof SectionData)
                return ((SectionData) data).getTitle();
            if (data instanceof ProblemSetData)
                return ((ProblemSetData) data).getTitle();
            if (data instanceof PageNumberData)
                return String.valueOf(((PageNumberData) data).getPage());
            // Any other data is taken to be a problem number; the root BookData is never asked,
            // because gotoIndex compares only children.
            return ((ProblemNumberData) data).getTitle();
        }

        public void actionPerformed(ActionEvent e) {
            // A click both selects the node and toggles it open or closed.
            select();
            try {
                if (childColumn == null)
                    expand();
                else
                    collapse();
            } catch (Exception ex) {
                SolutionExplorerServlet.getApp().showError(ex, "Could not read the solutions of '" + data + "'");
            }
        }

        void select() {
            // Clears the previous node's highlight before marking this one.
            if (_selected != null)
                _selected.button.setBackground(null);
            _selected = this;
            button.setBackground(Color.GREEN);
        }

        void collapse() {
            column.remove(childColumn);
            childColumn = null;
        }

        void expand() throws Exception {
            // Already expanded: keeps the loaded children instead of querying again.
            if (childColumn != null)
                return;
            children = new ArrayList<Node>();
            String tc = index.getTextcode();
            String ch = index.getChapter(), sec = index.getSection(), ps = index.getProbset();
            // Each branch groups SOLUTIONS by the next level's column with a count per group, and
            // builds each child's index from this node's index plus the group value.
            if (data instanceof BookData) {
                for (Object[] r : query("select CHAPTERTITLE, count(*) from SOLUTIONS where BOOKTITLE = ?"
                        + " group by CHAPTERTITLE order by CHAPTERTITLE", tc))
                    addChild(new ChapterData(_book, (String) r[0], count(r)),
                            new SolutionIndex(tc, (String) r[0], null, null, 0, null));
            } else if (data instanceof ChapterData) {
                for (Object[] r : query("select SECTIONTITLE, count(*) from SOLUTIONS" + WHERE_CHAPTER
                        + " group by SECTIONTITLE order by SECTIONTITLE", tc, ch))
                    addChild(new SectionData((ChapterData) data, (String) r[0], count(r)),
                            new SolutionIndex(tc, ch, (String) r[0], null, 0, null));
            } else if (data instanceof SectionData) {
                for (Object[] r : query("select PROBLEMSET, count(*) from SOLUTIONS" + WHERE_SECTION
                        + " group by PROBLEMSET order by PROBLEMSET", tc, ch, sec))
                    addChild(new ProblemSetData((SectionData) data, (String) r[0], count(r)),
                            new SolutionIndex(tc, ch, sec, (String) r[0], 0, null));
            } else if (data instanceof ProblemSetData) {
                for (Object[] r : query("select PAGENUMBER, count(*) from SOLUTIONS" + WHERE_PROBSET
                        + " group by PAGENUMBER order by PAGENUMBER", tc, ch, sec, ps)) {
                    // Page numbers come back as a numeric type and are read as an int through
                    // Number.
                    int page = ((Number) r[0]).intValue();
                    addChild(new PageNumberData((ProblemSetData) data, page, count(r)),
                            new SolutionIndex(tc, ch, sec, ps, page, null));
                }
            } else if (data instanceof PageNumberData) {
                int page = index.getPagenumber();
                // Problem numbers sort by their numeric value and then as text, so '9' comes
                // before '10'.
                for (Object[] r : query("select PROBLEMNUMBER, PROBLEMINDEX from SOLUTIONS" + WHERE_PROBSET
                        + " and PAGENUMBER = ? order by CONVERT(PROBLEMNUMBER, SIGNED), PROBLEMNUMBER",
                        tc, ch, sec, ps, page))
                    addChild(new ProblemNumberData((PageNumberData) data, (String) r[0], (String) r[1], page),
                            new SolutionIndex(tc, ch, sec, ps, page, (String) r[0]));
            }
            // Children are attached only after every row has been read, so a failing query leaves
            // the node collapsed.
            childColumn = new Column();
            for (Node child : children)
                childColumn.add(child.column);
            column.add(childColumn);
        }

        private int count(Object[] r) {
            // In a grouped row, the second column holds the count(*) value.
            return ((Number) r[1]).intValue();
        }

        private void addChild(Object childData, SolutionIndex childIndex) {
            children.add(new Node(childData, childIndex, depth + 1));
        }
    }
}
