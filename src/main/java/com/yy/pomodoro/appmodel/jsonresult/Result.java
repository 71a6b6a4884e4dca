/*
 * Generic wrapper around one Data payload from the server; isSuccess is false when the payload is
 * null and otherwise defers to the payload. errorResult builds a result whose payload has the
 * caller's expected type, found by reflection from a TypeReference, and fills it with code 0 and a
 * busy-server message.
 */
package com.yy.pomodoro.appmodel.jsonresult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.yy.androidlib.util.log.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Result<T extends Data> {

	/**
	 * Prefix that Class.toString puts before a class name; getClassName strips it.
	 */
	static String NAME_PREFIX = "class ";

    /**
     * 服务器繁忙，返回好几种不同的类，仅做错误处理用
     * @param type TypeReference，包括错误和正确的对应关系
     */
    public static Result errorResult(TypeReference type) {
        Result r = new Result();
        try {
            // For a TypeReference<Result<FooData>> the reference's type is Result<FooData>, so
            // argument 0 is FooData; a non-parameterized type throws ClassCastException here and
            // lands in the catch.
            Type t = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
            // Class.forName needs the bare name, so the prefix is stripped; nested types keep
            // their '$' form, such as MultiPlayerData$CreateRoomData, which forName accepts.
            Class clz = Class.forName(getClassName(t));
            // newInstance needs an accessible no-argument constructor; any failure falls back to a
            // plain Data, so data is never null below.
            r.data = (Data) clz.newInstance();
        } catch (Exception e) {
            r.data = new Data();
            LogUtil.e(Result.class, "errorResult create error!", e);
        }
        // Code and message are set on whichever object was built, so the typed payload and the
        // fallback look alike to callers.
        r.data.setCode(0);
        r.data.setMessage("服务器繁忙!");

        return r;
    }

	/**
	 * 去掉 Type.toString() 结果中的 "class " 前缀，得到类名
	 */
	private static String getClassName(Type type) {
		String name = type.toString();
		if (name.startsWith(NAME_PREFIX)) {
			name = name.substring(NAME_PREFIX.length());
		}
		return name;
	}

    private T data;

    public Result() {
    }

    public Result(T dataObj) {
        data = dataObj;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return data != null && data.isSuccess();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Result{");
        sb.append("data=").append(data);
        sb.append('}');
        return sb.toString();
    }

    
    
}
