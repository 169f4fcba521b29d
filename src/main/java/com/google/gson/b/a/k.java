package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps a type adapter and, when writing, prefers the adapter for the value's runtime type.
 */
final class k<T> extends TypeAdapter<T> {
    private final Gson gson;
    private final TypeAdapter<T> delegate;
    private final Type type;

    k(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.gson = gson;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return this.delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = this.delegate;
        // A null value has no runtime class, so the declared type's adapter is used for it.
        Type runtimeType = runtimeType(this.type, value);
        // This is a reference comparison. A value whose class is exactly the declared class
        // returns the same Class object, so the delegate is used without a lookup.
        if (runtimeType != this.type) {
            chosen = this.gson.getAdapter(TypeToken.get(runtimeType));
            // keep the declared adapter if the runtime one is only the reflective fallback
            if ((chosen instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter) && !(this.delegate instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = this.delegate;
            }
        }
        chosen.write(out, value);
    }

    private Type runtimeType(Type type, Object value) {
        if (value == null) {
            return type;
        }
        // Only Object, type variables and plain classes are swapped for the value's class.
        // Parameterized and generic array types keep the declared type, so their type arguments
        // stay in use.
        if (type == Object.class || (type instanceof TypeVariable) || (type instanceof Class)) {
            return value.getClass();
        }
        return type;
    }
}
