/*
 * Finds class members by name through reflection, calling Class.forName, getDeclaredMethod and
 * getDeclaredField through Method handles built once when the object is first used. Members found
 * are made accessible, so private ones can be read or called.
 */
package com.qihoo.frame.utils.util

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * 反射工工具
 */
object ReflectUtil {

    /**
     * 用反射方式从Class 中获取属性对象
     * @param any Class
     * @param field 属性名
     * @return Field 属性对象
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getField(any: Any, field: String): Field? {
        // any must itself be a Class; only fields declared by that exact class are searched, not
        // inherited ones.
        val declaredField = getDeclaredFieldMethod.invoke(any, field) as Field?
        declaredField?.isAccessible = true
        return declaredField
    }

    /**
     * 用反射获取方法对象，注意可获取私有的方法
     * @param any Class
     * @param method 方法名
     * @param parameters 方法的参数
     * @return Method 方法对象
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getMethod(any: Any, method: String, vararg parameters: Class<*>): Method? {
        // parameters is passed as one Class[] argument; with none given, a no-argument method is
        // looked up.
        val declaredMethod = getDeclaredMethodMethod.invoke(any, method, parameters) as Method?
        declaredMethod?.isAccessible = true
        return declaredMethod
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun loadClass(clazz: String): Class<*>? {
        return forNameMethod.invoke(null, clazz) as Class<*>?
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getFieldValue(any: Any, fieldName: String): Any? {
        // Reads the field from any, looking it up on the object's own class.
        return getField(any.javaClass, fieldName)?.get(any)
    }

    private val forNameMethod = Class::class.java.getDeclaredMethod("forName", String::class.java)

    private val getDeclaredMethodMethod =
        Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, arrayOf<Class<*>>()::class.java)

    private val getDeclaredFieldMethod =
        Class::class.java.getDeclaredMethod("getDeclaredField", String::class.java)
}
