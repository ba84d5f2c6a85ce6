/*
 * Base for request callbacks: the filter methods sit between the transport and the subclass. A raw
 * JSON body is turned into a ResponseData before onSuccess. Parse failures and transport errors
 * both go to onFailure.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback {

  public abstract void onStart();

  public abstract void onSuccess(int code, ResponseData rsp);

  public abstract void onFailure(Throwable e);

  public void onSuccessFilter(int requestId, String rsp) {

    try {
      // A body that is not JSON, or lacks msg, code or data, throws here and reaches onFailure
      // instead of onSuccess.
      JSONObject jsonObject = new JSONObject(rsp);
      String originMsg = jsonObject.getString("msg");
      // Only the first bracketed prefix is dropped, e.g. "[E12]Bad token" becomes "Bad token".
      String msg = originMsg.replaceFirst("(\\[.*?\\])", "");
      ResponseData data = new ResponseData(jsonObject.getInt("code"), msg, jsonObject.getString("data"));
      onSuccess(requestId, data);
    } catch (JSONException e) {
      e.printStackTrace();
      onFailure(e);
    }
  }

  public void onFailureFilter(Throwable e) {
    onFailure(e);
  }
}
