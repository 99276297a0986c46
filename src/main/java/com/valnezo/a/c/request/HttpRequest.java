/*
 * Runs one HTTP call on a pool thread: it appends the params as a query string, lets the subclass
 * configure the connection, parses a 200 response with the given parser and reports the outcome to
 * the optional callback. Any other status, and any exception, is reported as failure code 20001.
 * ResultCallback2 stores the parsed response so that the base callback's no-argument success path
 * can hand it to the typed onSuccess.
 */
package com.valnezo.a.c.request;

import com.valnezo.sdk.async.AbstractCallback;
import com.valnezo.sdk.util.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public abstract class HttpRequest<C> implements Runnable {
   private final String url;
   private final Map<String, String> params;
   private final HttpRequest.ResultCallback2<C> callback;
   private final ResponseParser<C> parser;

   HttpRequest(String url, Map<String, String> params, HttpRequest.ResultCallback2<C> callback, ResponseParser<C> parser) {
      this.url = url;
      this.params = params;
      this.callback = callback;
      this.parser = parser;
   }

   /**
    * Called after the connection opens and before the status is read, so subclasses set the method
    * and headers and write any body here.
    */
   abstract void configure(HttpURLConnection conn) throws IOException;

   public void run() {
      try {
         String requestUrl;
         if (this.params != null) {
            QueryBuilder query = new QueryBuilder();
            Iterator<Map.Entry<String, String>> it = this.params.entrySet().iterator();

            while(it.hasNext()) {
               Map.Entry<String, String> entry = it.next();
               query.add(entry.getKey(), entry.getValue());
            }

            requestUrl = this.url + "?" + query.toString();
         } else {
            requestUrl = this.url;
         }

         HttpURLConnection connection = (HttpURLConnection)(new URL(requestUrl)).openConnection();
         try {
            this.configure(connection);
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to callFailure with the status in the message.
            if(responseCode == 200) {
               InputStream in = connection.getInputStream();
               C response;
               try {
                  response = this.parser.handleResponseStream(in);
               } finally {
                  // The stream is closed before the callback runs, so the parser must read
                  // everything it needs before returning.
                  in.close();
               }
               if(this.callback != null) {
                  this.callback.callSuccess(response);
               }
            } else if(this.callback != null) {
               this.callback.callFailure(20001, "Request failed with error code " + responseCode);
            }
         } finally {
            connection.disconnect();
         }
      } catch (Exception e) {
         e.printStackTrace();
         if(this.callback != null) {
            this.callback.callFailure(20001, e.getLocalizedMessage());
         }
      }

   }

   public abstract static class ResultCallback2<C> extends AbstractCallback {
      private C mResponse;

      protected ResultCallback2(AbstractCallback.CallbackContext context) {
         super(context);
      }

      protected abstract void onSuccess(C response);

      protected void onSuccess() {
         this.onSuccess(this.mResponse);
      }

      public void callSuccess(C response) {
         // The response is stored first because onSuccess() reads mResponse when the base
         // callback's success path reaches it.
         this.mResponse = response;
         this.callSuccess();
      }
   }
}
