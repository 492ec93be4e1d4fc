/*
 * Builds reflective JSON adapters. For a requested type it gathers the fields of the class and of
 * each superclass below Object that pass the exclusion checks, binds each to a JSON name and a
 * nested adapter, and hands the ordered map together with a constructor to l. Names come from the
 * c_2 annotation when one is present and otherwise from b. Each field's adapter comes from the b_2
 * annotation through e.a when that yields one, and otherwise from the Gson instance. Each bound
 * field reads and writes its value by reflection on the object passed to it.
 */
package com.google.gson.b.a;

import com.google.gson.s;
import com.google.gson.t;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public final class k implements t
{

    private final com.google.gson.b.f a;
    private final com.google.gson.d b;
    private final com.google.gson.b.g c;

    public k(com.google.gson.b.f constructorConstructor, com.google.gson.d fieldNamingPolicy, com.google.gson.b.g excluder)
    {
        a = constructorConstructor;
        b = fieldNamingPolicy;
        c = excluder;
    }

    public boolean a(Field field, boolean serialize)
    {
        return a(field, serialize, c);
    }

    /**
     * A field is kept for a direction only when the excluder rejects neither its declared type nor
     * the field itself. Because the excluder is passed in, this check can run without an instance.
     */
    static boolean a(Field field, boolean serialize, com.google.gson.b.g excluder)
    {
        return !excluder.a(field.getType(), serialize) && !excluder.a(field, serialize);
    }

    private String a(Field field)
    {
        return a(b, field);
    }

    /**
     * An annotation name replaces the naming policy outright, so two fields can end up with the
     * same JSON name, which the map builder rejects.
     */
    static String a(com.google.gson.d fieldNamingPolicy, Field field)
    {
        com.google.gson.a.c_2 annotation = field.getAnnotation(com.google.gson.a.c_2.class);
        String name;
        if (annotation == null)
        {
            name = fieldNamingPolicy.a(field);
        } else
        {
            name = annotation.a();
        }
        return name;
    }

    @Override
    public <T> s<T> a(com.google.gson.e gson, com.google.gson.c.a_2<T> type)
    {
        Class<? super T> raw = type.a();
        l<T> adapter = null;
        // Object.class.isAssignableFrom is false only for primitive classes, so for a primitive
        // raw type no adapter is built and null is returned.
        if (Object.class.isAssignableFrom(raw))
        {
            com.google.gson.b.o constructor = a.a(type);
            adapter = new l<T>(constructor, a(gson, type, raw));
        }
        return adapter;
    }

    private m a(final com.google.gson.e context, final Field field, String name, final com.google.gson.c.a_2<?> fieldType, boolean serialize, boolean deserialize)
    {
        // Worked out once per field. On read it is used to skip assigning null.
        final boolean isPrimitive = com.google.gson.b.p.a((Type) fieldType.a());
        return new m(name, serialize, deserialize) {

            // The nested adapter is looked up once, when the bound field is created, not on each
            // read or write.
            final s<?> a = k.this.a(context, field, fieldType);

            @Override
            void a(JsonWriter writer, Object value)
                throws IOException, IllegalAccessException
            {
                Object fieldValue = field.get(value);
                (new p(context, a, fieldType.b())).a(writer, fieldValue);
            }

            @Override
            void a(JsonReader reader, Object value)
                throws IllegalAccessException
            {
                Object fieldValue = a.b(reader);
                // Field.set throws IllegalArgumentException when given null for a primitive field,
                // so in that case the field keeps its current value. Reference fields do store
                // null.
                if (fieldValue != null || !isPrimitive)
                {
                    field.set(value, fieldValue);
                }
            }

            @Override
            public boolean a(Object value)
                throws IllegalAccessException
            {
                return h && field.get(value) != value;
            }
        };
    }

    private s<?> a(com.google.gson.e context, Field field, com.google.gson.c.a_2<?> fieldType)
    {
        com.google.gson.a.b_2 annotation = field.getAnnotation(com.google.gson.a.b_2.class);
        s adapter;
        if (annotation != null)
        {
            // If the annotation-based lookup yields null, the Gson instance supplies the adapter
            // below.
            adapter = e.a(a, context, fieldType, annotation);
        } else
        {
            adapter = null;
        }
        if (adapter == null)
        {
            adapter = context.a(fieldType);
        }
        return adapter;
    }

    private Map<String, m> a(com.google.gson.e context, com.google.gson.c.a_2<?> type, Class<?> raw)
    {
        // LinkedHashMap keeps the bound fields in the order they are found, class by class from
        // the requested type upward.
        Map<String, m> result = new LinkedHashMap<String, m>();
        // Interfaces declare no instance fields to bind, so they get an empty map.
        if (raw.isInterface())
        {
            return result;
        }
        Type declaredType = type.b();
        // Each pass handles one class. At its end, type becomes the superclass type built from
        // raw.getGenericSuperclass() in the context of the current type, and raw is read from it.
        // The loop stops at Object.
        for (; raw != Object.class; raw = type.a())
        {
            Field fields[] = raw.getDeclaredFields();
            int j = fields.length;
            int i = 0;
            while (i < j) 
            {
                Field field = fields[i];
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (serialize || deserialize)
                {
                    // Lets the reflective get and set calls reach private fields.
                    field.setAccessible(true);
                    Type fieldType = com.google.gson.b.b_2.a(type.b(), raw, field.getGenericType());
                    m boundField = a(context, field, a(field), com.google.gson.c.a_2.a(fieldType), serialize, deserialize);
                    // The map spans the whole hierarchy, so a superclass field with the same JSON
                    // name as a subclass field also triggers the exception.
                    m previous = result.put(boundField.g, boundField);
                    if (previous != null)
                    {
                        throw new IllegalArgumentException((new StringBuilder()).append(declaredType).append(" declares multiple JSON fields named ").append(previous.g).toString());
                    }
                }
                i++;
            }
            type = com.google.gson.c.a_2.a(com.google.gson.b.b_2.a(type.b(), raw, raw.getGenericSuperclass()));
        }

        return result;
    }
}
