/*
 * Holds the fields of a token reply and offers a Jackson-based parse from JSON text. It shares one
 * static ObjectMapper, which a static block configures to accept unquoted field names.
 */
package com.zensatix.net.net.token;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Jackson实现Json序列化和反序列化
 * 
 *
 */
public class TokenRespone {
    /**
     * Public and static, so any change to its settings affects every later reValue call.
     */
    public static ObjectMapper mObjectMapper = new ObjectMapper();
    
    //服务器地址
    String ServerAddress ;
	// 秘钥
	String postkey;
	// 请求结果
	int retcode;
	// token值
	String token;
    
    static {
    	// 允许 Json 字段名不带引号
    	mObjectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
    }
    
    @SuppressWarnings("unchecked")
	public static TokenRespone reValue(String jsonResult){
		TokenRespone tokenRespone = null;
		try {
			tokenRespone = mObjectMapper.readValue(jsonResult, new TypeReference<TokenRespone>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenRespone;
    }

	public String getServerAddress() {
		return ServerAddress;
	}

	public void setServerAddress(String ServerAddress) {
		this.ServerAddress = ServerAddress;
	}

	public String getPostkey() {
		return postkey;
	}

	public void setPostkey(String postkey) {
		this.postkey = postkey;
	}

	/**
	 * Stays 0 unless set, since it is a plain int.
	 */
	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "TokenRespone [ServerAddress=" + ServerAddress + ", postkey="
				+ postkey + ", retcode=" + retcode + ", token=" + token + "]";
	}


}
