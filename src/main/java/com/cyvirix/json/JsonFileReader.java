/*
 * Reads a file as UTF-8 text and maps it onto the given class with Gson. Any exception from
 * opening, reading or parsing is wrapped in a FilterException with code 1002.
 */
package com.cyvirix.json;

import com.google.gson.Gson;

import com.cyvirix.errors.FilterException;

import java.io.File;
import java.io.FileInputStream;

import lombok.SneakyThrows;

public class JsonFileReader<T> {

    @SneakyThrows
    public T readJsonFile(String jsonPath, Class<T> clazz) {
        File file = new File(jsonPath);
        try {
            FileInputStream stream = new FileInputStream(file);

            // An empty file yields an empty string, for which Gson returns null rather than
            // throwing.
            byte[] buffer = new byte[(int) file.length()];
            stream.read(buffer);
            stream.close();

            String json = new String(buffer, "UTF-8");
            Gson gson = new Gson();

            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            FilterException exception = new FilterException();
            exception.setMessage(e.getMessage());
            exception.setCode(1002);
            throw exception;
        }
    }
}
