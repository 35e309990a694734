<jsp:useBean id="status" class="de.seldelia.event.tkchel.EndpointStatus"/>
TKChel endpoint running: <jsp:getProperty name="status" property="running"/>
