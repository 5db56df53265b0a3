/*
 * Copies values between LitePal model objects and Android database rows by reflection.
 * fillFromCursor writes the current cursor row into a model's fields, toContentValues reads a
 * model's fields into a ContentValues for an insert or update, and getColumnNames lists the field
 * names the two work on. All three walk the model's class chain from the concrete class up to, but
 * not including, LitePalSupport, and skip fields whose @Column annotation sets ignore. Only String
 * and the boxed or primitive forms of int, short, float, double, long and boolean are mapped, and
 * fields of any other type are passed over without error.
 */
package com.belvelio.sasa.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class CursorMapper {

    /**
     * The cursor must already be positioned on a row. Each field is handled in its own try block,
     * so a failure on one field is reported to Bugly and the remaining fields are still filled.
     */
    public static void fillFromCursor(LitePalSupport model, Cursor cursor) throws Exception {
        Field[] modelFields;
        modelFields = collectFields(model);
        Field declaredField;
        String fieldName;
        String fieldType;
        int columnIndex;
        for (Field f : modelFields) {
            try {
                Column c = f.getAnnotation(Column.class);
                if (null != c && c.ignore()) continue;

                declaredField = f;
                // The column is looked up by the lowercased field name, so a field userId reads
                // column "userid". If the column is missing the index is -1, and any exception the
                // getter then throws lands in the catch below.
                fieldName = declaredField.getName().toLowerCase();
                // The branch is chosen from getGenericType().toString(), which renders a primitive
                // as "int" and a wrapper as "class java.lang.Integer".
                fieldType = declaredField.getGenericType().toString();
                declaredField.setAccessible(true);
                columnIndex = cursor.getColumnIndex(fieldName);

                if (fieldType.equals("class java.lang.String") || fieldType.equals("String")) {
                    declaredField.set(model, cursor.getString(columnIndex));
                } else if (fieldType.equals("class java.lang.Integer") || fieldType.equals("int")) {
                    declaredField.set(model, cursor.getInt(columnIndex));
                } else if (fieldType.equals("class java.lang.Short") || fieldType.equals("short")) {
                    declaredField.set(model, cursor.getShort(columnIndex));
                } else if (fieldType.equals("class java.lang.Float") || fieldType.equals("float")) {
                    declaredField.set(model, cursor.getFloat(columnIndex));
                } else if (fieldType.equals("class java.lang.Double") || fieldType.equals("double")) {
                    declaredField.set(model, cursor.getDouble(columnIndex));
                } else if (fieldType.equals("class java.lang.Long") || fieldType.equals("long")) {
                    declaredField.set(model, cursor.getLong(columnIndex));
                } else if (fieldType.equals("class java.lang.Boolean") || fieldType.equals("boolean")) {
                    // Booleans are stored as integers, so any positive value reads as true and 0
                    // or a negative value reads as false.
                    declaredField.set(model, cursor.getInt(columnIndex) > 0);
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Unlike fillFromCursor there is no per-field catch, so a reflection failure propagates to the
     * caller. Keys use the field name in its declared case, not lowercased.
     */
    public static ContentValues toContentValues(LitePalSupport model) throws Exception {
        ContentValues values = new ContentValues();

        Field[] modelFields;
        modelFields = collectFields(model);

        String fieldName;
        String fieldType;
        for (Field f : modelFields) {
            Column c = f.getAnnotation(Column.class);
            if (null != c && c.ignore()) continue;

            Field declaredField = f;
            fieldName = declaredField.getName();
            fieldType = declaredField.getGenericType().toString();
            declaredField.setAccessible(true);

            if (fieldType.equals("class java.lang.String") || fieldType.equals("String")) {
                String strVal = (String) declaredField.get(model);
                // A null is written as a default (an empty string here, and 0, 0f, 0d, 0L or false
                // in the branches below), so no mapped field is ever put as SQL NULL by this
                // method.
                if (strVal == null) strVal = "";
                values.put(fieldName, strVal);
            } else if (fieldType.equals("class java.lang.Integer") || fieldType.equals("int")) {
                Integer intVal = (Integer) declaredField.get(model);
                if (intVal == null) intVal = 0;
                values.put(fieldName, intVal);
            } else if (fieldType.equals("class java.lang.Short") || fieldType.equals("short")) {
                Short sVal = (Short) declaredField.get(model);
                if (sVal == null) sVal = 0;
                values.put(fieldName, sVal);
            } else if (fieldType.equals("class java.lang.Float") || fieldType.equals("float")) {
                Float fVal = (Float) declaredField.get(model);
                if (fVal == null) fVal = 0f;
                values.put(fieldName, fVal);
            } else if (fieldType.equals("class java.lang.Double") || fieldType.equals("double")) {
                Double dVal = (Double) declaredField.get(model);
                if (dVal == null) dVal = 0d;
                values.put(fieldName, dVal);
            } else if (fieldType.equals("class java.lang.Long") || fieldType.equals("long")) {
                Long lVal = (Long) declaredField.get(model);
                if (lVal == null) lVal = 0L;
                values.put(fieldName, lVal);
            } else if (fieldType.equals("class java.lang.Boolean") || fieldType.equals("boolean")) {
                Boolean bVal = (Boolean) declaredField.get(model);
                if (bVal == null) bVal = false;
                values.put(fieldName, bVal);
            }
        }

        return values;
    }


    /**
     * Subclass fields come first, then each superclass's fields. The walk stops at LitePalSupport,
     * compared by class name, or at null after Object if the object is not a LitePalSupport
     * subclass. getDeclaredFields includes private and static fields, so statics of a mapped type
     * are read and written too.
     */
    private static Field[] collectFields(Object object) {
        Class clazz = object.getClass();
        List<Field> fieldAry = new ArrayList<>();

        while (clazz != null && !clazz.getName().equals(LitePalSupport.class.getName())) {
            Collections.addAll(fieldAry, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }

        Field[] result = new Field[fieldAry.size()];
        fieldAry.toArray(result);
        return result;
    }

    /**
     * Repeats collectFields' walk and the ignore filter, and returns names in declared case. These
     * match the keys toContentValues produces, not the lowercased names fillFromCursor looks up.
     */
    public static String[] getColumnNames(Object object) {
        Class clazz = object.getClass();
        List<Field> fieldAry = new ArrayList<>();

        while (clazz != null && !clazz.getName().equals(LitePalSupport.class.getName())) {
            Collections.addAll(fieldAry, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }

        List<String> columnNames = new ArrayList<>();
        for (Field f : fieldAry) {
            Column c = f.getAnnotation(Column.class);
            if (null != c && c.ignore()) continue;
            columnNames.add(f.getName());
        }
        return columnNames.toArray(new String[columnNames.size()]);
    }
}
