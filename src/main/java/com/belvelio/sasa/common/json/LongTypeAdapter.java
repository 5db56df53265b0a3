/*
 * Gson adapter for longs that writes zero and null as JSON null and reads any unreadable value as
 * zero.
 */
package com.belvelio.sasa.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        return readValue(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, Object o) throws IOException {
        final Long value = (Long) o;
        writeValue(jsonWriter, value);
    }

    public void writeValue(JsonWriter jsonWriter, Long value) throws IOException {
        try {
            if (value != null) {
                // Example: 0L is written as null, and reading that null back yields 0L.
                if (0 != value) {
                    jsonWriter.value(value);
                    return;
                }
            }

            jsonWriter.nullValue();
        } catch (Exception e) {

        }
    }

    public Long readValue(JsonReader jsonReader) throws IOException {
        try {
            return jsonReader.nextLong();
        } catch (Exception e) {
            // The failed value is skipped so the reader moves to the next token; JSON null comes
            // back as 0L.
            jsonReader.skipValue();
            return 0L;
        }

    }
}
