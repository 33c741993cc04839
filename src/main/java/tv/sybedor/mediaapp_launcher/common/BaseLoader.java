/*
 * Wraps an OkHttp client so each request carries the User-Agent header and the query parameters
 * from UrlQueryParameters.addQuery. loadDataToFile streams a response into a file and tries to
 * resume from the file's current length with a Range header. It starts again from the beginning
 * when the server answers 416 or sends anything other than 206. loadData reads a whole response
 * into memory and returns null on any failure. The class also computes MD5 hex strings for files
 * and probes the free space at a path.
 */
package tv.sybedor.mediaapp_launcher.common;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.sybedor.mediaapp_launcher.UrlQueryParameters;

public class BaseLoader implements IBaseLoader
{
	// http client
	private final OkHttpClient client;

	// User-Agent
	private static final String userAgent = "lifestream:android_stb_launcher";

	// buffer size for reading response in bytes (16KB)
	private final int BUF_SIZE = 16 * 1024;

	// downloaded size step in bytes (1MB), when log reports
	private final int LOG_THRESHOLD_BYTES = 1024 * 1024;

	/* errors */
	// Requested Range Not Satisfiable
	private static final int RANGE_NOT_ALLOWED = 416;

	// callback for detailed logs
	private LogCallback logger;

	public BaseLoader(final OkHttpClient client, final LogCallback callback)
	{
		this.client = client;

		setLogger(callback);
	}

	@Override
	public void setLogger(final LogCallback callback)
	{
		this.logger = callback == null ? s -> {} : callback;
	}

	@Override
	public void loadDataToFile(final String url, final File targetFile) throws IOException, IllegalArgumentException
	{
		Request.Builder builder = getRequestBuilder();
		final String urlWithParameters = UrlQueryParameters.addQuery(url);
		builder.url(urlWithParameters);

		// The existing length is the resume offset, e.g. a 5000-byte partial file sends
		// "bytes=5000-"; an empty or missing file sends no Range header.
		long range = targetFile.length();
		boolean isContinueAllowed = range > 0;

		if (isContinueAllowed)
		{
			builder.addHeader("Range", String.format(Locale.US, "bytes=%d-", range));
			logger.onLog("try to continue downloading");
		}

		Request request = builder.build();
		Response response = client.newCall(request).execute();

		// server alerts that we use incorrect offset in Range header
		// it means that it doesn't support continuing
		if (response.code() == RANGE_NOT_ALLOWED) {
			logger.onLog("server do not support continue downloading");

			isContinueAllowed = false;
			// The first response is closed before the second call so its connection is released;
			// the retry has no Range header.
			response.close();
			request = getRequestBuilder()
				.url(urlWithParameters)
				.build();

			// get data again from beginning
			response = client.newCall(request).execute();
		}

		// After a 416 retry, this checks the retried response.
		if (!response.isSuccessful()) {
			response.close();
			throw new IOException("Unexpected result: " + response);
		}

		// a server that ignores the Range header answers 200 with the whole file, which then
		// overwrites the partial one
		if (response.code() != 206)
			isContinueAllowed = false;

		// get destination length
		long contentLength;
		final ResponseBody body = response.body();
		if (body != null) {
			// contentLength is -1 when unknown; for a 206 it is the remaining bytes, which matches
			// what this call counts.
			contentLength = body.contentLength();
		} else {
			throw new IOException("Unexpected result: response body is null");
		}

		long counter = 0;
		// The file is opened in append mode only for a 206 resume; otherwise it is truncated and
		// written from the start.
		try (	FileOutputStream outputStream = new FileOutputStream(targetFile, isContinueAllowed);
				InputStream buffer = body.byteStream()	)
		{
			byte[] bytes = new byte[BUF_SIZE];
			int bytesRead;

			long nextLogThreshold = 0;

			while ((bytesRead = buffer.read(bytes)) != -1)
			{
				outputStream.write(bytes, 0, bytesRead);
				counter += bytesRead;

				// The threshold starts at 0, so the first chunk logs; later logs come after each 1
				// MB boundary is passed, e.g. with 16 KB reads at 16 KB and then just past 1 MB.
				if (counter > nextLogThreshold)
				{
					nextLogThreshold += LOG_THRESHOLD_BYTES;
					logger.onLog("dlb: " + counter);
				}
			} // end of while

		}
		catch (IOException e)
		{
			// Bytes already written stay in the file, so the next call resumes from its new
			// length.
			throw new IOException("can not download file: " + e);
		}


		logger.onLog(String.format(Locale.getDefault(), "contentLength: %d, bytesCounter: %d", contentLength, counter));

		// The length check is skipped when the server sends no length.
		if (contentLength != -1 && contentLength != counter)
		{
			throw new IOException("actual length does not match expected length");
		}
	}

	@Override
	@Nullable
	public byte[] loadData(final String url)
	{
		// Malformed or null URLs are logged and give null instead of an exception.
		Request request;
		try
		{
			String urlWithParameters = UrlQueryParameters.addQuery(url);
			request = getRequestBuilder()
				.url(urlWithParameters)
				.build();
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			// incorrect url format
			logger.onLog("bad request: " + e);
			return null;
		}

		Response response;
		try
		{
			response = client.newCall(request).execute();
		}
		catch (IOException e)
		{
			// request was canceled or internet error
			return null;
		}

		ResponseBody body = response.body();
		// The response is closed before returning null so its connection is not held.
		if (!response.isSuccessful() || body == null)
		{
			close(response);
			return null;
		}

		byte[] result = null;
		try (InputStream is = body.byteStream())
		{
			byte[] content = new byte[1024 * 64];

			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
			{
				int read;
				while ((read = is.read(content)) != -1)
				{
					outputStream.write(content, 0, read);
				}
				result = outputStream.toByteArray();
			}
		}
		catch (NullPointerException | IOException ignored)
		{
		}

		// Null when reading the body fails; closing the byte stream also closes the body.
		return result;
	}

	@Override
	public String calculateMD5(final String path)
	{
		// A null or empty path gives an empty string.
		if (path != null && !path.isEmpty())
			return calculateMD5(new File(path));
		else
			return "";
	}

	@Override
	public String calculateMD5(final File file)
	{
		if (file == null)
			return "";

		String result = "";
		int bytesRead;
		final int BUF_SIZE = 8192;
		try (FileInputStream fis = new FileInputStream(file))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] buffer = new byte[BUF_SIZE];
			// Reads until read returns 0 or -1, then formats each digest byte as two lowercase hex
			// digits, giving 32 characters for MD5.
			do
			{
				bytesRead = fis.read(buffer, 0, buffer.length);
				if (bytesRead > 0)
					md.update(buffer, 0, bytesRead);
			}
			while (bytesRead > 0);

			StringBuilder hexstr = new StringBuilder();
			for (byte b : md.digest())
			{
				hexstr.append(String.format("%02x", b));
			}

			result = hexstr.toString();
		}
		catch (IOException | NoSuchAlgorithmException e)
		{
			// On failure the result stays an empty string.
			logger.onLog("can't calculate md5 of firmware: " + e.toString());
		}
		return result;
	}

	/**
	 * @return free space in bytes at the destination path
	 */
	@Override
	public long checkFreeSpace(final String destinationPath)
	{
		// generate sample file with time-based name
		final String sampleName = String.valueOf(System.currentTimeMillis()) + ".tmp";
		// The file name is appended directly, so destinationPath must end with a separator to
		// place the probe inside that folder.
		final File target = new File(destinationPath + sampleName);
		try (FileOutputStream outputStream = new FileOutputStream(target))
		{
			byte[] bytes = " ".getBytes();
			outputStream.write(bytes, 0, bytes.length);
		}
		catch (Exception ignored)
		{
		}

		// A small file is written first so the path exists; File.getFreeSpace returns 0 when the
		// path names no partition, for example if the write failed.
		long freeSpace = target.getFreeSpace();
		target.delete();

		return freeSpace;
	}

	// prepare request
	private Request.Builder getRequestBuilder()
	{
		Request.Builder builder = new Request.Builder();
		builder.addHeader("User-Agent", userAgent);

		return builder;
	}

	// close response
	private void close(final Response response)
	{
		// A null response is ignored, and an IllegalStateException from closing is ignored as
		// well.
		if (response == null) return;

		try
		{
			response.close();
		}
		catch (IllegalStateException ignored)
		{
		}
	}
}
