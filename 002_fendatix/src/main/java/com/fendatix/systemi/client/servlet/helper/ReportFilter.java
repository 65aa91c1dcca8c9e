package com.fendatix.systemi.client.servlet.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter as the report wizard edits it (kept in the session by ReportswizardBean).
 * A negative id marks a filter not stored yet. Type 1: report filter or chosen metric filter;
 * 2: metric filter not chosen; 3: mandatory metric filter.
 */
public class ReportFilter {

    private int id = -1;

    private String name;

    private String expression;

    private int type = 1;

    private boolean deleted;

    /** ReportFilterParameter objects */
    private List parameters;


    public ReportFilter() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List getParameters() {
        return parameters;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }

    /**
     * Brings the parameter list in line with the names and types (strings) read from the
     * expression: a parameter of the same name is kept with the type given, a new name is added
     * as a new parameter, and a parameter whose name is gone is marked deleted.
     */
    public void addNewParams(ArrayList names, ArrayList types) {
        if (parameters == null)
            parameters = new ArrayList();
        List existing = new ArrayList(parameters);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            int type = Integer.parseInt(((String) types.get(i)).trim());
            ReportFilterParameter param = null;
            for (int k = 0; k < existing.size() && param == null; k++) {
                ReportFilterParameter p = (ReportFilterParameter) existing.get(k);
                if (name.equals(p.getName()))
                    param = p;
            }
            if (param == null) {
                param = new ReportFilterParameter();
                param.setName(name);
                parameters.add(param);
            } else
                existing.remove(param);
            param.setType(type);
            param.setDeleted(false);
        }
        for (int k = 0; k < existing.size(); k++)
            ((ReportFilterParameter) existing.get(k)).setDeleted(true);
    }

    /**
     * Appends param to the filter of that id in filters; nothing when no filter has the id.
     */
    public static void addParameter(int filterId, ReportFilterParameter param, List filters) {
        for (int i = 0; i < filters.size(); i++) {
            ReportFilter filter = (ReportFilter) filters.get(i);
            if (filter.getId() == filterId) {
                if (filter.getParameters() == null)
                    filter.setParameters(new ArrayList());
                filter.getParameters().add(param);
                return;
            }
        }
    }
}
