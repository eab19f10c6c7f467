package belroria.system;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/** The MBean server that the servlet container registers its MBeans (the thread pools) in. */
public class BelroriaMBeanUtil {

	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
