/*
 * Runs one network job on a thread and turns its outcome into a numbered message posted to a
 * listener. Subclasses put the work in execute, and run calls it, maps each thrown exception type
 * to an error code and always calls onFinish last. Results and errors travel in the same Parcel,
 * keyed by the account name and tagged with the token, through sendMessage. An ErrorException goes
 * to the subclass's onException, which can forward it to handleException with its own fallback
 * code.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;

abstract class BaseTask implements Runnable {
	protected HttpManager http = null;
	protected String account = null;
	protected Parcel request = null;
	protected String url = null;
	protected String token = null;
	protected Handler handler = null;
	protected EventListener listener = null;

	abstract void execute() throws ErrorException,
			InterruptedException, JSONException, IOException;

	abstract void onException(ErrorException exception);

	void onFinish() {
	}

	BaseTask(String name, String url, Handler handler, EventListener listener) {
		this(name, url, null, handler, listener);
	}

	BaseTask(String name, String url, String token, Handler handler,
			EventListener listener) {
		http = HttpManager.getInstance();
		this.account = name;
		this.url = url;
		this.token = token;
		this.handler = handler;
		this.listener = listener;
		this.request = new Parcel();
		this.request.setKey(name);
		this.request.setTag(token);
	}

	/**
	 * 11090 is dropped and 11091 and 11092 become errorcode, so a ServerInfoTask passing 10022
	 * reports 11091 as 10022. Other codes pass through unchanged.
	 */
	final void handleException(ErrorException ex, int errorcode) {
		int code = ex.getCode();
		// 11090 is not reported to the listener
		if (code == 11090) {
			return;
		}
		switch (code) {
		case 11091:
		case 11092:
			code = errorcode;
			break;
		default:
			break;
		}
		sendError(code);
	}

	final void sendError(int msgid) {
		// Nothing is posted once HttpManager reports the call for this account as done.
		if (!http.isCallDone(account)) {
			SyncLog.error("BaseTask", String.format("(%s) handleError(%d)",
					request.getKey(), msgid));
			sendMessage(msgid);
		}
	}

	/**
	 * Unlike sendError, this posts even when the HTTP call is marked done.
	 */
	final void sendErrorNotHttp(int msgid) {
		SyncLog.error("BaseTask", String.format("(%s) handleErrorNotHttp(%d)",
				request.getKey(), msgid));
		sendMessage(msgid);
	}

	final void setResultAndSend(int msgId, Object args) {
		request.setValue(args);
		sendMessage(msgId);
	}

	final void sendMessage(int msgId) {
		RandomUtil.postCallback(handler, listener, msgId, request);
	}

	@Override
	public void run() {
		try {
			execute();
		} catch (ErrorException e) {
			e.printStackTrace();
			onException(e);
		} catch (JSONException e) {
			e.printStackTrace();
			sendError(11081);
		} catch (SSLPeerUnverifiedException e) {
			e.printStackTrace();
			sendError(11095);
		} catch (SSLHandshakeException e) {
			e.printStackTrace();
			sendError(11095);
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			sendError(11094);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			sendError(11104);
		} catch (SocketException e) {
			e.printStackTrace();
			sendError(11105);
		} catch (IOException e) {
			e.printStackTrace();
			sendError(11094);
		} catch (Exception e) {
			e.printStackTrace();
			sendError(11093);
		} finally {
			onFinish();
		}
	}
}
