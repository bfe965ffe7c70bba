package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

/**
 * T is the interface whose implementations getAllClassByInterface loads.
 */
public class Utils<T> {

    /**
     * 在接口所在包及其子包中（目录或 jar）找到所有实现类，各创建一个实例
     */
    public List<T> getAllClassByInterface(Class<T> clazz) {
        // Resource lookup needs slashes: com.a.b becomes com/a/b.
        String packagePath = clazz.getPackage().getName().replace('.', '/');
        List<String> classNames = new ArrayList<>();
        try {
            // Every classpath root holding the package is scanned. A class found under two roots
            // is listed and instantiated twice.
            for (URL url : Collections.list(clazz.getClassLoader().getResources(packagePath))) {
                if ("jar".equals(url.getProtocol())) {
                    // A jar URL opens the whole jar, so entries are filtered to this package and
                    // its subpackages by path prefix.
                    for (JarEntry entry : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (entry.getName().startsWith(packagePath + "/") && entry.getName().endsWith(".class")) {
                            classNames.add(entry.getName());
                        }
                    }
                } else {
                    // URL paths keep escapes such as %20. They are decoded before being used as a
                    // file path.
                    findClassFiles(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packagePath, classNames);
                }
            }
            List<T> instances = new ArrayList<>();
            for (String className : classNames) {
                // This strips ".class" and turns slashes into dots. Nested classes such as
                // Outer$Inner are loaded too.
                Class<?> found = Class.forName(className.substring(0, className.length() - ".class".length()).replace('/', '.'));
                // Only concrete implementations are kept. Each needs an accessible no-argument
                // constructor, otherwise the whole call fails.
                if (clazz.isAssignableFrom(found) && !found.isInterface() && !Modifier.isAbstract(found.getModifiers())) {
                    instances.add(clazz.cast(found.getDeclaredConstructor().newInstance()));
                }
            }
            return instances;
        } catch (IOException | ReflectiveOperationException e) {
            // Any read or instantiation failure aborts the lookup. No partial list is returned.
            throw new IllegalStateException("cannot load implementations of " + clazz.getName(), e);
        }
    }

    private static void findClassFiles(File dir, String path, List<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findClassFiles(file, path + "/" + file.getName(), classNames);
            } else if (file.getName().endsWith(".class")) {
                classNames.add(path + "/" + file.getName());
            }
        }
    }

    /**
     * JSON 数组转 List<Map<String, String>>
     */
    public static List<Map<String, String>> resolveList_Map(String json) {
        // The anonymous subclass keeps the generic element type available to fastjson at runtime.
        return JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {
        });
    }
}
