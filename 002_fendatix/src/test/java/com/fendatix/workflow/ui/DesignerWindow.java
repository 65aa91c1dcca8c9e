package com.fendatix.workflow.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the designer's windows (needs a display): the main window behind the licence
 * check as DesignerTry opens it, signed on through the login form, and the forms and messages that
 * the designer's own code then shows. A form is found through its buttons, whose action listener it
 * is; clicks run on the event thread without waiting, as a modal form would block them.
 */
final class DesignerWindow {

    /** The shipped designer home, seen from the module (the tests' working directory). */
    static final String HOME = "src/main/resources/designer/";

    private DesignerWindow() {
    }

    /** Signs on as SYSTEMI through the login form; returns the WorkFlow once it shows its main window. */
    static WorkFlow open() throws Exception {
        final WorkFlow workFlow = DesignerTry.open(HOME);
        final LoginForm login = WorkFlow.login;
        SwingUtilities.invokeAndWait(() -> {
            login.txtUserName.setText("SYSTEMI");
            login.txtPassword.setText("systemi");
        });
        click(login.btnLogin);
        await(() -> workFlow.mainCanvas != null && MainCanvas.getFrame().isShowing());
        return workFlow;
    }

    /** Clicks the button on the event thread, without waiting for what it opens. */
    static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the item of the main window's menu bar, without waiting for what it opens. */
    static void menu(String menu, String item) {
        JMenuBar bar = MainCanvas.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (menu.equals(bar.getMenu(i).getText()))
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                    if (bar.getMenu(i).getItem(j) != null && item.equals(bar.getMenu(i).getItem(j).getText())) {
                        click(bar.getMenu(i).getItem(j));
                        return;
                    }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /** Runs the code on the event thread, without waiting for what it opens. */
    static void later(Runnable code) {
        SwingUtilities.invokeLater(code);
    }

    /** Waits until the event thread has run what was queued so far. */
    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            settle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The form of the given type behind a window that shows, once it shows. */
    static <T> T form(final Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        await(() -> (found[0] = find(type)) != null);
        return type.cast(found[0]);
    }

    /** The form of the given type behind a window that shows, or null. */
    static <T> T find(Class<T> type) {
        for (Window w : Window.getWindows())
            if (w.isShowing()) {
                Object f = listener(w, type);
                if (f != null)
                    return type.cast(f);
            }
        return null;
    }

    private static Object listener(Component c, Class<?> type) {
        if (c instanceof AbstractButton)
            for (ActionListener l : ((AbstractButton) c).getActionListeners())
                if (type.isInstance(l))
                    return l;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Object f = listener(child, type);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The message pane of the shown window with this title, once it shows. */
    static JOptionPane message(final String title) throws Exception {
        final JOptionPane[] found = new JOptionPane[1];
        await(() -> (found[0] = pane(title)) != null);
        return found[0];
    }

    /** The message pane of the shown window with this title, or null. */
    static JOptionPane pane(String title) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null)) {
                JOptionPane p = find((Container) w, JOptionPane.class);
                if (p != null)
                    return p;
            }
        return null;
    }

    /** Answers the message with this title as the user would (e.g. JOptionPane.OK_OPTION); gives its text. */
    static String answer(String title, final Object value) throws Exception {
        final JOptionPane p = message(title);
        String text = String.valueOf(p.getMessage());
        SwingUtilities.invokeLater(() -> p.setValue(value));
        await(() -> !p.isShowing());
        return text;
    }

    /** The first component of the given type in the container. */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** A click (count 1 or 2) with the first button at x, y of the component, as the mouse gives it. */
    static void click(final Component c, final int x, final int y, final int count) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 1; i <= count; i++) {
                mouse(c, MouseEvent.MOUSE_PRESSED, x, y, i);
                mouse(c, MouseEvent.MOUSE_RELEASED, x, y, i);
                mouse(c, MouseEvent.MOUSE_CLICKED, x, y, i);
            }
        });
    }

    /** Press at x1, y1, drag and release at x2, y2 with the first button. */
    static void drag(final Component c, final int x1, final int y1, final int x2, final int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1);
            mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + Integer.signum(x2 - x1), y1 + Integer.signum(y2 - y1), 0);
            mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0);
            mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
        });
    }

    /** The mouse moved (no button) to x, y of the component. */
    static void move(final Component c, final int x, final int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0));
    }

    private static void mouse(Component c, int id, int x, int y, int count) {
        int down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down, x, y, count, false, MouseEvent.BUTTON1));
    }

    /** The shown window whose title holds the text, once it shows. */
    static Window window(final String title) throws Exception {
        final Window[] found = new Window[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && t != null && t.contains(title))
                    return (found[0] = w) != null;
            }
            return false;
        });
        return found[0];
    }
}
