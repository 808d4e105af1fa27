package com.velnovel.android.da.service.engine.collector;

import com.velnovel.android.da.common.util.FormatUtils;
import com.velnovel.android.da.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Basic file reader using an efficient byte buffer that optimizes sequential access patterns.
 */
public final class StatsFileReader
{

	private static final int BUFFER_SIZE = 4 * 1024;

	private final InputStream stream;

	private final byte[] buffer;

	/** Number of valid bytes in the buffer. */
	private int bufferCount;

	/** Whether we've hit the end of the current line. */
	// True only if we've just skipped the line separator at the end of a line. If we've hit the
	// end of the stream when looking for the first tokens in a line, an Exception is thrown
	// instead.
	private boolean atLineEnd;

	public StatsFileReader(InputStream stream) throws IOException
	{
		this.stream = stream;
		this.buffer = new byte[BUFFER_SIZE];
		fill();
	}

	public void close()
	{
		try
		{
			this.stream.close();
		}
		catch (IOException ex)
		{
			Logger.error("StatsFileReader", Logger.format("Failed to close. Error [%s]", ex.getMessage()));
		}
	}

	public boolean hasNext()
	{
		return this.bufferCount > 0;
	}

	public void skipLine() throws IOException
	{
		if (!this.atLineEnd)
		{
			// Consume bytes from the stream until we get to the end of the current line.
			for (int i = 0;; ++i)
			{
				if (i >= this.bufferCount)
				{
					if (fill() > 0)
					{
						i = 0;
					}
					else
					{
						return;
					}
				}
				if (this.buffer[i] == '\n')
				{
					consume(i + 1);
					return;
				}
			}
		}
		this.atLineEnd = false;
	}

	public String nextString() throws IOException
	{
		int endToken = seekTokenEnd();
		String result = new String(this.buffer, 0, endToken, "US-ASCII");
		consume(endToken + 1);
		return result;
	}

	public long nextLong() throws IOException
	{
		long result = 0;
		int endToken = seekTokenEnd();
		boolean sign;
		if (this.buffer[0] == '-')
		{
			sign = true;
		}
		else
		{
			sign = false;
		}
		for (int i = sign ? 1 : 0; i < endToken; ++i)
		{
			int digit = this.buffer[i] - '0';
			if (digit < 0 || digit > 9)
			{
				throw new NumberFormatException(formatInvalidNumber(endToken));
			}
			// Accumulate negatively to avoid special-casing Long.MIN_VALUE.
			long next = 10 * result - digit;
			if (next > result)
			{
				throw new NumberFormatException(formatInvalidNumber(endToken));
			}
			result = next;
		}
		consume(endToken + 1);
		return sign ? result : -result;
	}

	public int nextInt() throws IOException
	{
		long result = nextLong();
		if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE)
		{
			throw new NumberFormatException(FormatUtils.format("Value [%d] too large for an integer", result));
		}
		return (int) result;
	}

	/** Fill the buffer as much as possible, returning the number of new bytes. */
	private int fill() throws IOException
	{
		int freeSpace = this.buffer.length - this.bufferCount;
		if (freeSpace <= 0)
		{
			throw new IOException("Buffer already full!");
		}

		int result = this.stream.read(this.buffer, this.bufferCount, freeSpace);
		if (result != -1)
		{
			this.bufferCount += result;
		}
		return result;
	}

	/** Consume a prefix of the buffer. */
	private void consume(int prefix) throws IOException
	{
		System.arraycopy(this.buffer, prefix, this.buffer, 0, this.bufferCount - prefix);
		this.bufferCount -= prefix;
		if (this.bufferCount <= 0)
		{
			fill();
		}
	}

	/**
	 * Finds the next token, filling the buffer as necessary.
	 * 
	 * @return The position of the terminating whitespace or newline.
	 * @throws IOException
	 *             if the end of the stream is reached
	 */
	private int seekTokenEnd() throws IOException
	{
		if (this.atLineEnd)
		{
			throw new IOException("No tokens on the current line!");
		}
		else
		{
			for (int i = 0;; ++i)
			{
				if (i >= this.bufferCount)
				{
					if (fill() > 0)
					{
						i = 0;
					}
					else
					{
						throw new IOException("End of stream while searching for next token");
					}
				}
				byte nextByte = this.buffer[i];
				if (nextByte == '\n')
				{
					this.atLineEnd = true;
					return i;
				}
				else if (nextByte == ' ')
				{
					return i;
				}
			}
		}
	}

	/** Pretty prints a character sequence of the buffer. */
	private String formatInvalidNumber(int length)
	{
		String result = null;
		try
		{
			result = String.format("Invalid number [%s]", new String(this.buffer, 0, length, "US-ASCII"));
		}
		catch (UnsupportedEncodingException e)
		{

		}
		return result;
	}
}
