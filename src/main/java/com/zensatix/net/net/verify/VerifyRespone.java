/*
 * Holds a status value and parses it from JSON text with a shared static Jackson mapper that
 * accepts unquoted field names.
 */
package com.zensatix.net.net.verify;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Jackson实现Json序列化和反序列化
 * 
 *
 */
public class VerifyRespone {
	public static ObjectMapper mObjectMapper = new ObjectMapper();

	// 验证码结果
	int status;

	static {
		// 允许 Json 字段名不带引号
		mObjectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
	}

	@SuppressWarnings("unchecked")
	public static VerifyRespone reValue(String jsonResult) {
		VerifyRespone verifyRespone = null;
		try {
			verifyRespone = mObjectMapper.readValue(jsonResult, new TypeReference<VerifyRespone>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verifyRespone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "VerifyRespone [status=" + status + "]";
	}

}
