package com.obtavel.zresale.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 用于json 类型数据转换工具类
 */

public class JsonUtils {

    /**
     * 转换一个JSONObject
     *
     * @param object string的json
     * @param clazz  Object的class
     * @param <T>    json转换的类型
     * @return json转换的对象
     */
    public static <T> T parseObject(String object, Class<T> clazz) {
        return JSON.parseObject(object, clazz);
    }

    /**
     * 转换一个JSONArray
     *
     * @param array string的json数组
     * @param clazz Object的class
     * @param <T>    json转换的类型
     * @return json数据转换的列表
     */
    public static <T> List<T> parseArray(String array, Class<T> clazz) {
        return JSON.parseArray(array, clazz);
    }
}
