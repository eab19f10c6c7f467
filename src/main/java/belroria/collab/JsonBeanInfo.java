package belroria.collab;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/** The bean properties that JSONMapper.toJSON writes: those with both a getter and a setter.
 *  The classes whose getJson() maps the bean itself rely on this (a read-only getJson would
 *  otherwise call itself); each has a <Class>BeanInfo extending this one.
 */
public abstract class JsonBeanInfo extends SimpleBeanInfo {

	Class<?> beanClass;

	protected JsonBeanInfo(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List<PropertyDescriptor> readWrite = new ArrayList<PropertyDescriptor>();
			// IGNORE_ALL_BEANINFO is needed because a plain lookup would find this BeanInfo again
			// and recurse.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass, Introspector.IGNORE_ALL_BEANINFO).getPropertyDescriptors()) {
				// Read-only and write-only properties are dropped, so a getter such as getJson
				// without a setter is never written.
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
					readWrite.add(pd);
			}
			return readWrite.toArray(new PropertyDescriptor[readWrite.size()]);
		} catch (IntrospectionException e) {
			// A null result makes the Introspector fall back to plain reflection over all the
			// getters.
			return null;
		}
	}
}
