/*
 * Reads JSON null as an empty string and writes Java null as JSON null, so a null field becomes ""
 * after one round trip.
 */
package com.belvelio.sasa.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * String转化为""Gson类型适配器
 */
public class StringTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readValue(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        String str = (String) value;
        writeValue(writer, str);
    }

    public String readValue(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // The null token is consumed so the reader moves past it before "" is returned.
            reader.nextNull();
            return "";
        }
        // nextString also accepts numbers and returns their text, so 12 comes back as "12".
        return reader.nextString();
    }

    public void writeValue(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }

        writer.value(value);
    }
}
