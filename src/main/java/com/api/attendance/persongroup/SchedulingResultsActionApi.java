/*
 * Exposes the inherited SchedulingResultsAction endpoints under the JAX-RS path
 * /attendance/schedulingresults. The subclass itself adds only a logger.
 */
package com.api.attendance.persongroup;

import com.engine.attendance.component.persongroup.web.SchedulingResultsAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/schedulingresults")
public class SchedulingResultsActionApi extends SchedulingResultsAction {
    private static final Logger log = LoggerFactory.getLogger(SchedulingResultsActionApi.class);


}
