/*
 * Tests that doForAllParameterInstances fills parameters whose data source marks them as
 * predefined with the three ids passed to it, in parameter order. Each parameter is set up only by
 * name, sequence number, data source id and data source sequence, and no connection is given.
 */
package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import org.junit.Test;

/** Parameters that take no value from an infolet are filled in before the action runs. */
public class MetricparameterstoreTest {

    private static Metricparameters parameter(String name, int seq, long dataSourceId, int dataSourceSeq) {
        Metricparameters p = new Metricparameters();
        p.setParameterName(name);
        p.setSequenceNumber(seq);
        p.setDataSourceId(dataSourceId);
        p.setDataSourceSeq(dataSourceSeq);
        return p;
    }

    @Test
    public void predefinedParametersGetTheValuesInTheirOrder() throws Exception {
        Metricparameterstore store = new Metricparameterstore();
        // Data source -1 and sequence -1: expected to receive the first id, 11.
        Metricparameters model = parameter("model", 1, -1, -1);
        // Data source 0 with sequence CLASS: expected to receive the second id, 22.
        Metricparameters infolet = parameter("infolet", 2, 0, Metricparameters.CLASS);
        // Data source INSTANCE_ID_CODE: expected to receive the third id, 33.
        Metricparameters instance = parameter("instance", 3, Metricparameters.INSTANCE_ID_CODE, 0);
        store.addElement(model);
        store.addElement(infolet);
        store.addElement(instance);
        // The action does nothing, so the asserts see only the values filled in before it runs.
        store.doForAllParameterInstances(null, new Metricparameterstore.DoableForParametersSet() {
            public void doForSet(Connection connection, Metricparameterstore parameterStore) {
            }
        }, 11L, 22L, 33L, true);
        assertEquals("11", model.getParameterValue());
        assertEquals("22", infolet.getParameterValue());
        assertEquals("33", instance.getParameterValue());
    }
}
