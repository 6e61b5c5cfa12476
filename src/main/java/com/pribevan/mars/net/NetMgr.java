/*
 * TransmitCmd resolves a new agent for the AgentID, asks it for the command's handler, sets args
 * and builds the body on the caller's thread. It then queues Transmit on a single-thread executor,
 * so requests run one after another. Transmit posts either a file upload or the form data. Each
 * outcome (a reply, a non-200 code or an IOException) is posted to the main looper, where the
 * handler is called and the wait dialog is hidden.
 */
package com.pribevan.mars.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.image_message_uploadagent.ImageMessageUploadNetworkAgent;
import com.pribevan.mars.net.image_personal_uploadagent.ImagePersonalUploadNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each command to its agent's service, one at a time and off the UI thread, and hands the
 * reply or the error to the command's handler on the UI thread.
 */
public class NetMgr
{
	private static NetMgr _instance = null;

	public static NetMgr Instance()
	{
		if(_instance == null)
			_instance = new NetMgr();
		return _instance;
	}

	/**
	 * There is one worker thread, so a slow request delays every request queued behind it, up to
	 * its timeouts.
	 */
	private final ExecutorService _executor = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper, so handler callbacks run on the UI thread whichever thread called
	 * TransmitCmd.
	 */
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Whether the device is connected to a network.
	 */
	public boolean NetworkDetect()
	{
		ConnectivityManager manager = (ConnectivityManager) MarsMain.Instance().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as offline.
		return info != null && info.isConnected();
	}

	public void TransmitCmd(NetworkDefine.AgentID agentID, int cmd, String[] args)
	{
		NetworkAgentBase agent = GetAgent(agentID);
		if(agent == null)
		{
			UjLog.LogErr("NetMgr: no agent for " + agentID);
			return;
		}
		final NetTaskHandlerBase handler = agent.GetHandler(cmd);
		if(handler == null)
		{
			UjLog.LogErr("NetMgr: unknown command " + cmd + " for " + agentID);
			return;
		}
		// args is set before GetTransmitData is called, so the handler can build its body from
		// them; the body is built on the calling thread.
		handler.args = args;
		final String data = handler.GetTransmitData();
		final String url = agent.GetUrl();
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				Transmit(url, handler, data);
			}
		});
	}

	/**
	 * Builds a new agent with its NetworkDefine URL on each call; an unlisted id gives null, which
	 * TransmitCmd logs and drops.
	 */
	private NetworkAgentBase GetAgent(NetworkDefine.AgentID agentID)
	{
		switch(agentID)
		{
			case MarsAgent:
				return new MarsNetworkAgent(NetworkDefine.URL_MARS_SERVICE);
			case ImagePersonalUploadAgent:
				return new ImagePersonalUploadNetworkAgent(NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
			case ImageMessageUploadAgent:
				return new ImageMessageUploadNetworkAgent(NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
			default:
				return null;
		}
	}

	private void Transmit(final String url, final NetTaskHandlerBase handler, String data)
	{
		HttpURLConnection connection = null;
		try
		{
			String target = url;
			byte[] body;
			String contentType;
			// A non-empty fileName selects an upload; in that case the data from GetTransmitData
			// is not sent.
			if(handler.fileName != null && handler.fileName.isEmpty() == false)
			{
				// An upload sends the bytes of the file named args[0] in the app's cache folder.
				File file = new File(MarsMain.Instance().GetActivity().getCacheDir(), handler.args[0]);
				body = ReadAll(new FileInputStream(file));
				// For example, fileName "a b.png" goes out as ?fileName=a+b.png, because
				// URLEncoder encodes a space as +.
				target = url + "?fileName=" + URLEncoder.encode(handler.fileName, "UTF-8");
				contentType = "application/octet-stream";
			}
			else
			{
				body = data.getBytes("UTF-8");
				contentType = "application/x-www-form-urlencoded";
			}

			connection = (HttpURLConnection) new URL(target).openConnection();
			// Connecting and reading each get 15 s. A timeout is an IOException and ends in
			// OnNetError.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			final int responseCode = connection.getResponseCode();
			// Any code other than 200, including other 2xx codes, goes to OnResponseCodeError, and
			// the body is not read.
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				PostToUi(new Runnable() {
					@Override
					public void run() {
						handler.OnResponseCodeError(url, responseCode);
					}
				});
				return;
			}
			// The reply is decoded as UTF-8 on the worker; resData is set on the UI thread just
			// before OnNetReply.
			final String reply = new String(ReadAll(connection.getInputStream()), "UTF-8");
			PostToUi(new Runnable() {
				@Override
				public void run() {
					handler.resData = reply;
					handler.OnNetReply();
				}
			});
		}
		catch (IOException e)
		{
			// A missing upload file throws FileNotFoundException, which is an IOException, so it
			// also ends here.
			UjLog.LogErr("NetMgr: " + url, e);
			PostToUi(new Runnable() {
				@Override
				public void run() {
					handler.OnNetError(url);
				}
			});
		}
		finally
		{
			// This runs on every path, including the early return for a bad code.
			if(connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Wraps each of the three outcomes so that HideProgress runs after the handler, even when the
	 * handler throws.
	 */
	private void PostToUi(final Runnable reply)
	{
		_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try
				{
					reply.run();
				}
				finally
				{
					WaitProgress.Instance().HideProgress();
				}
			}
		});
	}

	/**
	 * Copies in 8 KB chunks until end of stream. The stream is closed even when a read fails.
	 */
	private static byte[] ReadAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try
		{
			while((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			in.close();
		}
		return out.toByteArray();
	}
}
