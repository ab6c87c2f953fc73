/*
 * Reads, writes and invokes members by name through reflection, bypassing access checks with
 * setAccessible. Getters and setters are fallbacks when the declared field cannot be used.
 * Failures are printed to standard output rather than thrown, leaving null or no change.
 */
package com.norlenex.engine.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public class ReflectionUtils {
	
	public static Object getFieldValue(Object obj, String field) {
		Object result = null;
		
		try {
			// getDeclaredField and getDeclaredMethod search only the runtime class itself, so
			// inherited members are not found.
			Field f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			result = f.get(obj);
		} catch (Exception ex) {
			try {
				// A field called "name" maps to the getter getName.
				Method getter = obj.getClass().getDeclaredMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
				getter.setAccessible(true);
				result = getter.invoke(obj);
				
			} catch (Exception getterEx) {
				System.out.println("Unable to get field value. " + ex.getMessage());
				ex.printStackTrace();

				System.out.println("Unable to call getter. " + getterEx.getMessage());
				getterEx.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static Object callMethod(Object obj, String name, Object... params) 
	{
		Object result = null; 
		
		try {
			// A null argument is typed as Object, so it only matches Object parameters; primitive
			// parameters never match boxed argument classes.
			Class[] paramClasses = new Class[params.length]; 
			for (int i = 0; i < paramClasses.length; i++) 
				paramClasses[i] = params[i] == null ? Object.class : params[i].getClass(); 
			
			// The first declared method with this name and compatible parameters is invoked; null
			// comes back when none match or the method returns void.
			for (Method method : obj.getClass().getDeclaredMethods()) {
				if (method.getName().equals(name) && methodMatch(method, paramClasses)) {
					method.setAccessible(true);
					result = method.invoke(obj, params);
					break;
				}
			}
			
		} catch (Exception ex) {
			System.out.println("Unable to call method. " + ex.getMessage());
			ex.printStackTrace();
		}
		
		return result;
	}
	
	protected static boolean methodMatch(Method method, Class<?>... params) {
		Class<?>[] paramList = method.getParameterTypes();
		if (paramList.length == params.length) {
			for (int i=0;i<paramList.length;i++) {
				// Each declared parameter type must accept the argument's class, e.g. a Number
				// parameter accepts an Integer argument.
				if (!paramList[i].isAssignableFrom(params[i])) {
					return false;
				}
			}
		} else
			return false;
		return true;
	}
	
	public static String getFieldStrValue(Object obj, String field) {
		Object result = getFieldValue(obj, field);
		return result!=null ? result.toString() : null;
	}

	public static Integer getFieldIntValue(Object obj, String field) {
		String result = getFieldStrValue(obj, field);
		// A non-numeric string throws NumberFormatException to the caller, since this parse is not
		// caught.
		return result!=null ? Integer.parseInt(result) : null;
	}

	public static Date getFieldDateValue(Object obj, String field) {
		Object result = getFieldValue(obj, field);
		// A Date is returned as it is; an unparsable string gives the current date.
		return result!=null ? Conversions.parseDate(result, new Date()) : null;
	}

	public static void setFieldValue(Object obj, String field, Object value) {
		try {
			Field f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			// Enum fields take the constant whose name equals value's string form.
			if (f.getType().isEnum()) {
				f.set(obj, Enum.valueOf((Class<Enum>)f.getType(), value.toString()));
			} else {
				f.set(obj, value);
			}
		} catch (Exception ex) {
			try {
				// The setter is looked up by value's own class, with the class name cut at the
				// first "_$$", e.g. Foo_$$abc becomes Foo.
				String argClassName = value.getClass().getName();
				if (argClassName.indexOf("_$$")>-1)
					argClassName = argClassName.substring(0, argClassName.indexOf("_$$"));
				ClassLoader cl = value.getClass().getClassLoader();
				Method setter = obj.getClass().getDeclaredMethod("set" + field.substring(0, 1).toUpperCase() + field.substring(1), Class.forName(argClassName, false, cl));
				Class[] paramTypes = setter.getParameterTypes();
				// Because the parameter type equals value's class, these branches mostly re-parse
				// value from its own string; Boolean is true for Boolean.TRUE, "T" or "1".
				if        (paramTypes[0] == Integer.class) {
					setter.invoke(obj, Conversions.parseInt(value, null));
				} else if (paramTypes[0] == Float.class  ) {
					setter.invoke(obj, Conversions.parseFloat(value, null));
				} else if (paramTypes[0] == Double.class ) {
					setter.invoke(obj, Conversions.parseDouble(value, null));
				} else if (paramTypes[0] == Date.class   ) {
					setter.invoke(obj, Conversions.parseDate(value, null));
				} else if (paramTypes[0] == Boolean.class) {
					setter.invoke(obj, value.equals(Boolean.TRUE) || value.equals("T") || value.equals("1"));
				} else if (paramTypes[0] == String.class) {
					setter.invoke(obj, value);
				} else if (paramTypes[0].isEnum()) {
					setter.invoke(obj, Enum.valueOf((Class<Enum>)paramTypes[0], value.toString()));
				} else {
					setter.invoke(obj, value);
				}
			} catch (Exception setterEx) {
				System.out.println("Unable to set field. " + ex.getMessage());
				ex.printStackTrace();

				System.out.println("Unable to call setter. " + setterEx.getMessage());
				setterEx.printStackTrace();
			}
		}
	}
	
}
