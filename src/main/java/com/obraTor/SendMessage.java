/*
 * Sends one blocking HTTP request and reads the reply as JSON, keeping login results in static
 * fields and in LoginMenu.loginState. With a parameter array it posts a UTF-8 form through Apache
 * HttpClient and parses the reply with org.json; with null it performs a GET through
 * HttpURLConnection and parses with Gson. Android forbids network calls on the main thread, so
 * callers must run it elsewhere.
 */
package com.obraTor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SendMessage {
	public static String sessionId = "";
	public static JsonObject loginMsg;
	public static String userId = "";


	/**发送信息 */
	/**
	 * @param msgName
	 *            请求地址
	 * @param msg
	 *            发送的参数，按键、值成对排列；为 null 时直接请求地址
	 * @param flag
	 *            返回结果的解析方式，0 为登录
	 * */
	public static String sendMsg(String msgName,String[] msg,int flag) {
		try {
			System.out.println("发送消息 -  "+msgName);
			if(msg !=null){
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpRequest = new HttpPost(msgName);
				Map<String, String> params = new HashMap<String, String>();
				// Parameters are taken two at a time; an odd trailing entry is ignored, so a
				// length of 5 gives 2 pairs and drops msg[4].
				for (int i = 0; i < msg.length / 2; i++) {
					// Going through a HashMap keeps only the last value of a repeated key and does
					// not keep the array's order.
					params.put(msg[i*2], msg[i*2+1]);
				}
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
				paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// 模拟表单
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
				httpRequest.setEntity(entity);
				HttpResponse mResponse = httpClient.execute(httpRequest);
				InputStream resultis = mResponse.getEntity().getContent();
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(resultis));
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				in.close();
				httpClient.getConnectionManager().shutdown();
				System.out.println("获得消息 -  "+sb);
				// Lines are joined without separators, and the whole reply must be one JSON object
				// or parsing throws and null is returned.
				JSONObject mJSONObject = new JSONObject(sb.toString());
				if(flag==0){
					String res = mJSONObject.getString("result");
					// In this branch, result "0" sets loginState 0 and anything else sets 1.
					if(res.equals("0"))
					LoginMenu.loginState = 0;
					else
						LoginMenu.loginState = 1;
					return res;
				}
				// Flags other than 0 and 1 fall through to the final null.
				if(flag == 1){
					return mJSONObject.getString("result");
				}
			}
			else{
				URL url = new URL(msgName);
				String resultData = "";
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
				// 获得读取的内容
				BufferedReader buffer = new BufferedReader(in);
				String inputLine = null;
				// 通过循环逐行读取输入流中的内容

				while ((inputLine = buffer.readLine()) != null) {
					resultData += inputLine + "\n";
				}
				// 关闭字符流
				in.close();
				urlConn.disconnect();

				System.out.println("获得消息 -  "+resultData);
				JsonParser par = new JsonParser();
				JsonObject json = par.parse(resultData).getAsJsonObject();
				if(flag==0){
					// In the GET branch, success true sets loginState 1 and false sets 0. A
					// missing success key throws and yields null.
					if (json.get("success").getAsBoolean())
						LoginMenu.loginState = 1;
					else
						LoginMenu.loginState = 0;
					return json.get("success").getAsString();
				}
				else if(flag==1){
					// Only the first element of the rs array is read. For example,
					// {"rs":[{"k":202,"v":{"sid":"s","userId":"u"}}]} stores sid s and userId u
					// and returns "0"; any other k returns v as a string.
					JsonArray ja  = json.getAsJsonArray("rs");
					JsonObject result = ja.get(0).getAsJsonObject();
					if(result.get("k").getAsInt() == 202){
						sessionId = result.get("v").getAsJsonObject().get("sid").getAsString();
						userId = result.get("v").getAsJsonObject().get("userId").getAsString();
						loginMsg = result.get("v").getAsJsonObject();
						return "0";
					}
						return result.get("v").getAsString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
