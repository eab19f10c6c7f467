package belroria.system;

import java.util.ArrayList;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/** The MBean server that the servlet container (Tomcat, domain Catalina) registers its MBeans (the thread pools) in. */
public class BelroriaMBeanUtil {

	/** @return the server holding the Catalina domain, or null when the container registers none */
	public static MBeanServer getMBeanServer() {
		// A null agent id asks for every MBean server created through MBeanServerFactory in this
		// JVM.
		ArrayList<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
		for (MBeanServer server : servers) {
			// The first server that has a Catalina domain is returned. Any later ones are never
			// looked at.
			if (Arrays.asList(server.getDomains()).contains("Catalina"))
				return server;
		}
		return null;
	}
}
