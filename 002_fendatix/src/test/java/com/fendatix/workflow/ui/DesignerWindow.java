package com.fendatix.workflow.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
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
