/*
 * Calls methods by name through Java reflection, searching the class and then its superclasses for
 * a declared method with exactly the given parameter types and making it accessible before
 * invoking. A mismatch between type and value counts, or a method that can't be found, yields null
 * instead of an exception; exceptions thrown by the invoked method itself are not caught here. A
 * void method or one returning null also yields null.
 */
package consent

import java.lang.reflect.Method

object ReflectionUtils {

    @JvmStatic
    fun invokeStaticNoArgs(clazz: Class<*>, name: String): Any? {
        return this.invokeStatic(clazz, name, arrayOf(), arrayOf())
    }

    @JvmStatic
    fun invokeStatic(clazz: Class<*>, name: String, paramTypes: Array<Class<*>>, paramValue: Array<Any?>): Any? {
        if (paramTypes.size != paramValue.size) {
            return null
        }
        val method = findMethod(clazz, name, paramTypes)
            ?: return null
        method.isAccessible = true
        // For a static method the receiver argument is ignored, so passing the Class object works.
        return method.invoke(clazz, *paramValue)
    }

    @JvmStatic
    fun invokeMethod(obj: Any, name: String, paramTypes: Array<Class<*>>, paramValue: Array<Any>): Any? {
        if (paramTypes.size != paramValue.size) {
            return null
        }
        val method = findMethod(obj::class.java, name, paramTypes)
            ?: return null
        method.isAccessible = true
        return method.invoke(obj, *paramValue)
    }

    // Looks the method up in the class and then in its superclasses
    @JvmStatic
    fun findMethod(clazz: Class<*>, name: String, paramTypes: Array<Class<*>>): Method? {
        return try {
            clazz.getDeclaredMethod(name, *paramTypes)
        } catch (e: NoSuchMethodException) {
            // Reaching a class with no superclass ends the search with null.
            val superClass: Class<*> = clazz.superclass ?: return null
            findMethod(superClass, name, paramTypes)
        }
    }
}
