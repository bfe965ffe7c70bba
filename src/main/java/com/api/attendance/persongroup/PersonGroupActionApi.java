/*
 * Exposes the inherited PersonGroupAction endpoints under the JAX-RS path /attendance/persongroup.
 * The subclass itself adds only a logger.
 */
package com.api.attendance.persongroup;

import com.engine.attendance.component.persongroup.web.PersonGroupAction;

import javax.ws.rs.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/attendance/persongroup")
public class PersonGroupActionApi extends PersonGroupAction{
    private static final Logger log = LoggerFactory.getLogger(PersonGroupActionApi.class);

}
