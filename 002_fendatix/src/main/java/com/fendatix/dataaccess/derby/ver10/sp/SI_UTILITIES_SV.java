package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java version of the SI_UTILITIES_SV package procedures: the loop checks of a process flow.
 * Both take 1 process flow id, 2 error code (0: no loop, 1: a loop), 3 error message (the loop).
 */
public class SI_UTILITIES_SV {

    /**
     * A loop along the wires of the flow (SI_PROCESS_FLOW_LAYOUT: a wire runs from the object
     * OBJECT_ID_WIRE_OUT to OBJECT_ID_WIRE_IN); implicit: also from each object to the other
     * objects of the same infolet, which it starts again.
     */
    static void checkLoop(TableProcedure p, boolean implicit) throws SQLException {
        Long flow = p.num(1);
        Map<String, List<String>> next = new HashMap<String, List<String>>();
        Map<String, String> names = new HashMap<String, String>();
        Map<Object, List<String>> byInfolet = new HashMap<Object, List<String>>();
        for (Object[] o : p.rows("SELECT OBJECT_ID, OBJECT_NAME, OBJECT_ID_WIRE_OUT, OBJECT_ID_WIRE_IN, METRIC_ID FROM SI_PROCESS_FLOW_LAYOUT"
                + " WHERE PROCESS_FLOW_ID = ?", flow)) {
            String id = String.valueOf(o[0]);
            names.put(id, o[1] == null ? id : o[1].toString());
            // the other objects keep 0 as their wire ends and as the infolet of no infolet
            if (!TableProcedure.isNew(o[2]) && !TableProcedure.isNew(o[3]))
                next.computeIfAbsent(o[2].toString(), k -> new ArrayList<String>()).add(o[3].toString());
            if (implicit && !TableProcedure.isNew(o[4]))
                byInfolet.computeIfAbsent(o[4], k -> new ArrayList<String>()).add(id);
        }
        for (List<String> same : byInfolet.values())
            for (String a : same)
                for (String b : same)
                    if (!a.equals(b))
                        next.computeIfAbsent(a, k -> new ArrayList<String>()).add(b);
        Map<String, Integer> state = new HashMap<String, Integer>();
        List<String> path = new ArrayList<String>();
        for (String start : new ArrayList<String>(next.keySet()))
            if (visit(start, next, state, path)) {
                StringBuffer loop = new StringBuffer("The process flow has a loop:");
                for (String id : path)
                    loop.append(' ').append(names.containsKey(id) ? names.get(id) : id).append(" ->");
                loop.setLength(loop.length() - 3);
                throw new SQLException(loop.toString(), "72000", 1);
            }
    }

    /** Depth-first search; true when a node of the current path is reached again (path holds the loop). */
    private static boolean visit(String node, Map<String, List<String>> next, Map<String, Integer> state, List<String> path) {
        Integer s = state.get(node);
        if (s != null) {
            if (s.intValue() == 1) {
                path.subList(0, path.indexOf(node)).clear();
                path.add(node);
                return true;
            }
            return false;
        }
        state.put(node, new Integer(1));
        path.add(node);
        List<String> to = next.get(node);
        if (to != null)
            for (String n : to)
                if (visit(n, next, state, path))
                    return true;
        path.remove(path.size() - 1);
        state.put(node, new Integer(2));
        return false;
    }

    public static class check_pf_looping extends TableProcedure {
        protected void run() throws SQLException {
            checkLoop(this, false);
        }
    }

    public static class check_implicit_loop extends TableProcedure {
        protected void run() throws SQLException {
            checkLoop(this, true);
        }
    }
}
