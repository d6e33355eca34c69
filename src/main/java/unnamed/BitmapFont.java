/*
 * Loads a bitmap font (an atlas image plus a glyph table) and a per-language table of UTF-8
 * strings, then measures, wraps, formats and draws text, and keeps a nested clip stack for
 * drawing. Loading is incremental: a caller can take pendingLoadSteps as a step count, then call
 * stepLoad once per step until it returns true, with progress kept in the loadState bits. The
 * string table is read block by block, and each block reopens the resource and skips the bytes
 * that earlier blocks consumed. String widths are measured from glyph metrics as strings load and
 * are cached, and wrapText splits text into lines or, in calcMode, only counts them. All state is
 * static and shared by every caller.
 */
package unnamed;

import com.iplay.wsc20093d.WSC20093D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends BaseRenderer
{
	/**
	 * Only slot 0 is used: loadFont fills it and drawText blits it.
	 */
	private static Image[] fontImages = new Image[1];
	/**
	 * drawText with fontType 1 repeats each glyph blit boldLevel times; stepBold keeps it between
	 * 1 and 7.
	 */
	public static int boldLevel = 1;
	public static boolean boldGrowing = true;
	/**
	 * Byte offset in the language file where string entries begin, set by loadStringIndex as 4
	 * plus 4 per offset int; with 3 blocks (6 ints) it is 4 + 24 = 28.
	 */
	private static int dataOffset = 0;
	
	/**
	 * Classes returned by classifyChar; any other character is -1.
	 */
	private static final short TYPE_SPACE = 1;
	private static final short TYPE_NEWLINE = 0;
	private static final short TYPE_SOFT_HYPHEN = 3;
	private static final short TYPE_BREAK = 2;
	
	/**
	 * Chooses which pair of coordinate arrays (short or int) holds each glyph's atlas position.
	 */
	private static boolean shortMetrics = true;
	/**
	 * Maps a char code 0..255 to a glyph index, or -1 if there is no glyph; codes 0, 1 and 2 are
	 * reused for three characters above 255.
	 */
	private static short[] charIndex;
	private static short[] glyphX;
	private static short[] glyphY;
	private static int[] glyphXInt;
	private static int[] glyphYInt;
	private static short[] glyphAdvance;
	/**
	 * Advance minus 6; the pen moves by this and widths are measured with it, while glyphAdvance
	 * is the clip cell width.
	 */
	private static short[] glyphDrawWidth;
	
	/**
	 * charPos and lineCount carry wrapText's position between batched calls; lineEnded is set by
	 * addLine and cleared by appendWord.
	 */
	public static int charPos = 0;
	public static int lineCount = 0;
	private static boolean lineEnded = false;
	
	public static int lineHeight;
	public static int spaceWidth;
	
	public static final int[] reservedIds = { 293,294,295,296,297 };
	
	/**
	 * Per-string arrays indexed by string id; stringOffsets holds a pair per block, the first id
	 * and one past the last id.
	 */
	private static int[] stringWidths;
	private static short stringCount;
	private static int[] stringOffsets;
	private static short[] stringLengths;
	
	/**
	 * loadIndex is the next block to read; bytesRead counts bytes consumed past dataOffset by
	 * earlier blocks.
	 */
	private static int loadIndex = 0;
	private static int bytesRead = 0;
	private static char[][] strings;
	
	/**
	 * Clip stack of 10 entries; resetClip makes entry 0 the full area and each deeper entry is
	 * intersected with the one below.
	 */
	public static int clipDepth = 0;
	public static int[] clipX = new int[10];
	public static int[] clipY = new int[10];
	public static int[] clipWidth = new int[10];
	public static int[] clipHeight = new int[10];
	
	// Bit 0: font loaded, bit 1: string index loaded, bit 2: all string blocks loaded
	private static int loadState = 0;
	
	/**
	 * Counts 1 for an unloaded font plus one per string block. The index is read here at once,
	 * because the block count comes from it; with the font unloaded and 4 blocks (8 ints) the
	 * result is 5.
	 */
	public static final int pendingLoadSteps()
	{
		int pending = 0;

		if((loadState & 1) == 0) // bit 0 - fonts
		{
			pending++;
		}
		if((loadState & 2) == 0) // bit 1 - offsets
		{
			loadStringIndex();
			loadState |= 2;
		}
		if((loadState & 4) == 0) // bit 2 - strings in current lang
		{
			pending += stringOffsets.length / 2;
		}
		
		return pending;
	}
	
	public static final boolean isLoaded()
	{
		if((loadState & 7) == 7) // bits 0-2 set?
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Does one unit of work per call and returns true only when all three bits are set. The order
	 * matters: readStringBlock needs stringOffsets and the arrays sized by loadStringIndex.
	 */
	public static final boolean stepLoad()
	{
		if ((loadState & 1) == 0)
		{
			loadFontSafely();
			loadState |= 1;
			return false;
		}
		else if ((loadState & 2) == 0)
		{
			loadStringIndex();
			loadState |= 2;
			return false;
		}
		else if((loadState & 4) == 0)
		{
			loadStringBlock(WSC20093D.language, loadIndex);
			loadIndex++;
			// After the last block, default high-score names are loaded, but only when
			// WSC20093D.initialized is false.
			if (loadIndex >= stringOffsets.length / 2)
			{
				loadState |= 4;
				if(!WSC20093D.initialized)
				{
					HighScores.loadDefaultNames();
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears only the strings bit and the block position, so the next stepLoad calls re-read every
	 * block for WSC20093D.language; the font and the index are not reloaded.
	 */
	public static final void resetLoad()
	{
		loadIndex = 0;
		bytesRead = 0;
		loadState &= ~4;
	}
	
	/**
	 * Any failure is swallowed, and stepLoad still sets bit 0, so the font is not attempted again.
	 */
	private static final void loadFontSafely()
	{
		try 
		{
			loadFont();
		} catch (Throwable t) { }
	}
	
	/**
	 * Reads the file header: a short block count, two ints per block (first id, end id), then a
	 * short string count that sizes the per-string arrays.
	 */
	private static void loadStringIndex()
	{
		InputStream stream = null;
		DataInputStream dataStream = null;
		Class cls = WSC20093D.canvas.getClass();

		try 
		{
			stream = cls.getResourceAsStream("/" + WSC20093D.languageCodes[WSC20093D.language] + ".utf8");
			dataStream = new DataInputStream(stream);
			short count = dataStream.readShort();
			stringOffsets = new int[2 * count];
			
			for (int index = 0; index < stringOffsets.length; index++)
			{
				stringOffsets[index] = dataStream.readInt();
			}
			stringCount = dataStream.readShort();
			dataOffset = 4 + (stringOffsets.length * 4);

			strings = new char[stringCount][];
			stringLengths = new short[stringCount];
			stringWidths = new int[stringCount];
		}
		catch (Throwable t)
		{
			try
			{
				stream.close();
			}
			catch (IOException e) { }
			return;			
		}
		
		try
		{
			stream.close();
		}
		catch (IOException e) { }
	}
	
	/**
	 * Reads font.fif: an ignored short, a short glyph count, a short row count, a boolean metrics
	 * flag, then per glyph a short char code, two coordinates and a short advance.
	 */
	private static final void loadFont()
	{
		DataInputStream dataStream = null;
		
		try
		{
			System.gc();
			fontImages[0] = Image.createImage("/font.png");
			System.gc();
			
			Class cls = WSC20093D.canvas.getClass();
			
			InputStream fontData = cls.getResourceAsStream("/font.fif");
			
			dataStream = new DataInputStream(fontData);
			// unused header value
			dataStream.readShort();
      
			short glyphCount = dataStream.readShort();
			// Line height is the atlas height split into equal rows; a 96 px image with 6 rows
			// gives 16.
			lineHeight = fontImages[0].getHeight() / dataStream.readShort();
			shortMetrics = dataStream.readBoolean();
      
			charIndex = new short[256];
			if (shortMetrics)
			{
				glyphX = new short[glyphCount];
				glyphY = new short[glyphCount];
			}
			else
			{
				glyphXInt = new int[glyphCount];
				glyphYInt = new int[glyphCount];
			}

			glyphAdvance = new short[glyphCount];
			glyphDrawWidth = new short[glyphCount];
			
			try
			{
				for (int index = 0; index < 256; index++)
        {
          charIndex[index] = -1;
        }
			}
			catch (Throwable ignored) { }
      
			try
			{
				for (int glyphIndex = 0; glyphIndex < glyphCount; glyphIndex++)
				{
					short glyphCode;
          
					if ((glyphCode = dataStream.readShort()) < 256)
					{
						charIndex[glyphCode] = (short)glyphIndex;
					}
					else
					{
						// The code points for the left double quotation mark, the low double
						// quotation mark and the euro sign are stored in slots 0, 1 and 2; other
						// codes of 256 or more get no entry.
						if (glyphCode == 0x201C)
						{
							charIndex['\000'] = (short)glyphIndex;
						} else if (glyphCode == 0x201E) {
							charIndex['\001'] = (short)glyphIndex;
						} else if (glyphCode == 0x20AC) {
							charIndex['\002'] = (short)glyphIndex;
						}
					}
					if (shortMetrics)
					{
						glyphX[glyphIndex] = dataStream.readShort();
						glyphY[glyphIndex] = dataStream.readShort();
					}
					else
					{
						glyphXInt[glyphIndex] = dataStream.readInt();
						glyphYInt[glyphIndex] = dataStream.readInt();
					}
					glyphAdvance[glyphIndex] = dataStream.readShort();
					glyphDrawWidth[glyphIndex] = ((short)(glyphAdvance[glyphIndex] - 6));
				}
			}
			catch (Throwable ignored) { }
		}
		catch (IOException ioE) { }
    finally
		{
			try
			{
				dataStream.close();
			}
			catch (Exception closeError) { }
		}
		// The space width is half the advance of 'A' (code 65); an advance of 14 gives 7.
		spaceWidth = (glyphAdvance[charIndex[65]] >> 1);
		System.gc();
	}
	
	private static boolean loadStringBlock(int language, int block)
	{
		return readStringBlock("/" + WSC20093D.languageCodes[WSC20093D.language] + ".utf8", block);
	}
	
	/**
	 * Each entry is a short byte length followed by that many UTF-8 bytes. The stream is reopened
	 * and the bytes before this block are read and discarded, so a later block skips dataOffset
	 * plus everything counted in bytesRead.
	 */
	private static boolean readStringBlock(String path, int block)
	{
		InputStream stream = null;
		DataInputStream raw = null;
		
		int firstId = stringOffsets[block * 2];
		int lastId = stringOffsets[block * 2 + 1] - 1;
		
		int count = stringOffsets[block * 2 + 1] - stringOffsets[block * 2];

		short[] lengths = new short[count];
		int[] widths = new int[count];
		char[][] chars = new char[count][];

		long skip = dataOffset + bytesRead;

		Class cls = WSC20093D.canvas.getClass();

		try
		{
			stream = cls.getResourceAsStream(path);
			raw = new DataInputStream(stream);
			raw.readFully(new byte[(int) skip]); // skip may pass over fewer bytes

			byte[] buf = new byte[1024];

			for (int id = firstId; id <= lastId; id++)
			{
				int entryLen;
				entryLen = raw.readShort();
				bytesRead += 2;
				
				if (entryLen >= buf.length)
				{
					buf = new byte[entryLen];
				}
				
				lengths[id - firstId] = ((short)entryLen);
				
				for (int k = 0; k < entryLen; k++)
				{
					buf[k] = raw.readByte();
					// Counting every byte lets the next block's skip land exactly after this one.
					bytesRead += 1;
				}
				
				byte[] exact = new byte[entryLen];
				System.arraycopy(buf, 0, exact, 0, entryLen);
				
				// If decoding or measuring one entry fails, its text stays null and its width 0,
				// and reading goes on with the next entry.
				try
				{
					chars[id - firstId] = decodeUtf8(exact);
					
					widths[id - firstId] = measureText(chars[(id - firstId)]);
				}
				catch (Throwable ignored) {}
			}
		}
		catch (Throwable t)
		{
			try
			{
				stream.close();
			}
			catch (IOException ignored) {}
		}
		
		try
		{
			stream.close();
		}
		catch (IOException ignored) {}
		
		// The block's results are copied into the shared arrays starting at its first id.
		System.arraycopy(chars, 0, strings, firstId, count);
		System.arraycopy(lengths, 0, stringLengths, firstId, count);
		System.arraycopy(widths, 0, stringWidths, firstId, count);
		
		System.gc();
		
		return true;
	}

	
	/**
	 * Decodes one-, two- and three-byte sequences; every lead byte of 0xE0 or above is read as
	 * three bytes. For C3 A9: (0x03 << 6) | 0x29 = 0xE9. The output can never be longer than the
	 * input, so it is trimmed to the real count.
	 */
	private static char[] decodeUtf8(byte[] bytes)
	{
		char[] out = new char[bytes.length];
		int count = 0;

		for (int i = 0; i < bytes.length;)
		{
			int b = bytes[i++] & 0xFF;
			int ch;
			if (b < 0x80)
			{
				ch = b;
			}
			else if (b < 0xE0)
			{
				ch = ((b & 0x1F) << 6) | (bytes[i++] & 0x3F);
			}
			else
			{
				ch = ((b & 0x0F) << 12) | ((bytes[i++] & 0x3F) << 6) | (bytes[i++] & 0x3F);
			}
			out[count++] = ((char)ch);
		}
		char[] trimmed = new char[count];
		System.arraycopy(out, 0, trimmed, 0, count);
		return trimmed;
	}


	public static final boolean isLongText(int length)
	{
		if(length > 200)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Two steps per 30 characters, the batch size wrapText uses; a length of 95 gives 2 * 3 = 6.
	 */
	public static final int wrapLoadSteps(int length)
	{
		return 2 * (length / 30);
	}
	
	// Appends the current word to the line and returns the new line width
	private static int appendWord(int glyphType, StringBuffer line, StringBuffer word, int xPos, boolean calcMode)
	{
		lineEnded = false;
		
		// calcMode only tracks widths, so the word and line buffers, which are null then, are
		// never touched.
		if(calcMode)
		{
			if (glyphType == 1)
			{
				xPos += charWidth(' ');
			}
			return xPos;
		}
		
		line.append(word.toString());
		
		if (glyphType == 1)
		{
			line.append(' ');
			xPos += charWidth(' ');
		}
		word.setLength(0);
		
		return xPos;
	}
	
	// Stores the finished line without its trailing space
	private static void addLine(int index, int lineWidth, char[][] outChars, int[] outWidths, StringBuffer line, boolean calcMode)
	{
		lineCount++;
		lineEnded = true;
		
		if(calcMode)
		{
			return;
		}
		
		// The grown arrays stay local to this call.
		if (index >= outChars.length)
		{
			char[][] newStrings = new char[index + 1][];
			int[] newWidths = new int[index + 1];
			
			System.arraycopy(outChars, 0, newStrings, 0, outChars.length);
			System.arraycopy(outWidths, 0, newWidths, 0, outWidths.length);
			
			outChars = newStrings;
			outWidths = newWidths;
		}
		
		// A trailing space is dropped, and its width with it, so a line's stored width ends at its
		// last glyph.
		if ((line.length() > 0) && (line.charAt(line.length() - 1) == ' '))
		{
			line.setLength(line.length() - 1);
			
			lineWidth -= spaceWidth;
		}
		
		outChars[index] = new char[line.length()];
		outWidths[index] = lineWidth;
		
		line.getChars(0, line.length(), outChars[index], 0);
		line.setLength(0);
	}
	
	public static void resetLineCounters()
	{
		lineCount = 0;
		charPos = 0;
	}
	
	// Main word-wrapping method
	public static int wrapText(char[][] outChars, int[] outWidths, char[] text, int length, int maxWidth, boolean calcMode, boolean inBatches)
	{
		StringBuffer word = null;
		StringBuffer line = null;
		
		int scanIdx = 0;
		int lineWidth = 0;
		int offset = 0;
		int lineIndex = 0;
		int processed = 0;
		
		if (!calcMode)
		{
			word = new StringBuffer(0);
			line = new StringBuffer(0);
		}
		
		// A batched call resumes from the line and character position that the previous call left.
		if(inBatches)
		{
			lineIndex = lineCount;
			scanIdx = charPos;
		}
		
		while (scanIdx < length)
		{
			charPos = scanIdx;
			
			// Stop after a batch of characters once a line was emitted; the caller resumes from charPos
			if (inBatches && (processed >= 30 && lineEnded))
      {
				lineEnded = false;
        charPos -= offset;
				return -1;
			}
			
			char ch = text[scanIdx];
      
			offset = 0;
			int wordWidth = 0;
			int breakPos = 0;
			int hyphenPos = 0;
			if (!calcMode)
      {
        word.setLength(0);
      }
			
			int type;
			while (((type = classifyChar(ch)) != TYPE_SPACE) && 
						 ((type = classifyChar(ch)) != TYPE_NEWLINE))
			{
				int charW = charWidth(ch);
				// When a word overflows, it is cut at the last soft hyphen (adding '-'), otherwise
				// at the last break point; otherwise offset is stepped back so the overflowing
				// character begins the next word. A position of 0 counts as none, so a marker
				// first in the word is ignored.
				if (wordWidth + charW > maxWidth)
				{
					if (hyphenPos != 0)
					{
						if (!calcMode)
						{
							word.setLength(hyphenPos);
							word.append('-');
						}
						offset = hyphenPos;
          }
				  else if (breakPos != 0)
          {
            if (!calcMode) 
            {
              word.setLength(breakPos);
            }
            offset = breakPos;
          }
				  else {
            offset--;
          }
				  break;
				}
				if (type == TYPE_BREAK)
        {
          breakPos = offset;
        }
        else if (type == TYPE_SOFT_HYPHEN) {
          hyphenPos = offset;
        }
				else {
					if (!calcMode)
						word.append(ch);
					wordWidth += charW;
				}
				offset++;
				// Reaching the end of the text is treated as a newline, so the last line is always
				// flushed.
				if (scanIdx + offset >= length)
        {
          type = TYPE_NEWLINE;
          break;
        }
				ch = text[(scanIdx + offset)];
			}
			if (lineWidth + wordWidth < maxWidth)
			{
				lineWidth = appendWord(type, line, word, lineWidth + wordWidth, calcMode);
			}
			else if (lineWidth > 0)
			{
				addLine(lineIndex++, lineWidth, outChars, outWidths, line, calcMode);
				lineWidth = appendWord(type, line, word, wordWidth, calcMode);
			}
			else
			{
				int width = appendWord(type, line, word, wordWidth, calcMode);
        addLine(lineIndex++, width, outChars, outWidths, line, calcMode);
				lineWidth = 0;
			}
			// Steps past the terminating space or newline; in the plain overflow case this undoes
			// the decrement above.
			offset++;
			scanIdx += offset;
			processed += offset;
			if (type == TYPE_NEWLINE)
			{
				addLine(lineIndex++, lineWidth, outChars, outWidths, line, calcMode);
				lineWidth = 0;
				offset = 0;
			}
		}
		return lineIndex;
	}

	
	/**
	 * Every path returns code unchanged.
	 */
	public static final int normalizeCode(int code)
	{
		switch(code)
		{
			case 0x147:
				switch(WSC20093D.deviceType)
				{
					case 0x147:
						break;
					default:
						break;
				}
			default:
			break;
		}
		return code;
	}
	
	private static int classifyChar(int c)
	{
		if (c == 32)
		{
			return TYPE_SPACE;
		}
		if (c == 10)
		{
			return TYPE_NEWLINE;
		}
		// 8203 is the zero-width space and 173 the soft hyphen.
		if ((c == 130) || (c == 8203))
		{
			return TYPE_BREAK;
		}
		if (c == 173)
		{
			return TYPE_SOFT_HYPHEN;
		}
		return -1;
	}
	
	public static int charWidth(char c) 
	{
		return charAdvance(c, true);
	}
	
	/**
	 * compact picks glyphDrawWidth (advance minus 6), otherwise the full advance; an advance of 14
	 * gives 8 compact. Spaces give spaceWidth, zero-width characters 0, and a char with no glyph
	 * 0, as does any char before the font is loaded.
	 */
	public static int charAdvance(char c, boolean compact)
	{
		short index;
		
		if (glyphAdvance != null)
		{
			char ch = c;
			if ((ch == 1) || (ch == ' ') 
          || (ch == 160))
			{
				return spaceWidth;
			}
			if ((ch == 8203) || (ch == '\n') 
          || (ch == 130))
			{
				return 0;
			}
			if (ch == 8220)
			{
				ch = '\000';
			}
			else if (ch == 8222)
			{
				ch = '\001';
			}
			else if (ch == 8364)
			{
				ch = '\002';
			}
			else if (ch == 173)
			{
				// A soft hyphen is measured as '-'.
				ch = '-';
			}
			if ((ch > 255) || (charIndex[ch] == -1))
			{
				return 0; // drawText skips it too
			}
			if (compact)
			{
				index = charIndex[ch];
				
				return glyphDrawWidth[index];
			}
			index = charIndex[ch];
			
			return glyphAdvance[index];
		}
		
		return 0;
	}
	
	/**
	 * The entry can be null if that entry failed to decode.
	 */
	public static final char[] getString(int index)
	{
		return strings[(index)];
	}
	
	/**
	 * Uses the same compact widths as wrapping, so it matches the cached stringWidths.
	 */
	public static int measureText(char[] text)
	{
		int width = 0;
		for (char c : text)
		{
			width += charWidth(c);
		}
		return width;
	}
	
	public static int getStringWidth(int index)
	{
		return stringWidths[index];
	}
	
	// Replaces $s/$S with the strings of the given ids and $d with the given numbers
	public static final char[] formatWithInts(int index, int[] args)
	{
		try
		{
			char[] template = getString(index);
			
			StringBuffer out = new StringBuffer(0);
			
			int argIndex = 0;
			int idx = 0;
			int start = 0;
			
			for (idx = 0; idx < template.length; idx++)
			{
				if ((template[idx] == '$') && (argIndex != args.length))
				{
					out.append(template, start, idx - start);
					if ((template[(idx + 1)] == 's') || (template[(idx + 1)] == 'S'))
					{
						out.append(getString(args[(argIndex++)]));
					}
					else if (template[(idx + 1)] == 'd')
					{
						out.append(Integer.toString(args[(argIndex++)]));
					}
					idx++;
					start = idx + 1;
				}
			}
			out.append(template, start, idx - start);
			
			char[] result = new char[out.length()];
			out.getChars(0, out.length(), result, 0);
			
			return result;
		}
		catch (Throwable t){}
		
		return "".toCharArray();
	}
	
	public static final String getText(int index)
	{
		try
		{
			// A negative id is read as id 0; any failure gives "".
			if (index < 0)
      {
        index = 0;
      }
			return new String(strings[index], 0, strings[index].length);
		}
		catch (Exception e) {}
		return "";
	}
	
	// Replaces $s/$S with the given texts
	public static final char[] formatWithStrings(int index, char[][] args)
	{
		try
		{
			char[] input = getString(index);
			
			StringBuffer buffer = new StringBuffer(0);
			
			int argIndex = 0;
			int idx = 0;
			int startIdx = 0;
			
			for (idx = 0; idx < input.length; idx++)
			{
				if ((input[idx] == '$') && (argIndex != args.length))
				{
					buffer.append(input, startIdx, idx - startIdx);
					if ((input[(idx + 1)] == 's') || (input[(idx + 1)] == 'S'))
					{
						buffer.append(args[(argIndex++)]);
					}
					idx++;
					startIdx = idx + 1;
				}
			}
			buffer.append(input, startIdx, idx - startIdx);
			
			char[] output = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), output, 0);
			
			return output;
		}
		catch (Exception e) {}
		return "".toCharArray();
	}
	
	public static void resetClip(Graphics g, int width, int height)
	{
		g.setClip(0, 0, width, height);
		
		clipDepth = 0;
		clipX[clipDepth] = 0;
		clipY[clipDepth] = 0;
		clipWidth[clipDepth] = width;
		clipHeight[clipDepth] = height;
	}
	
	/**
	 * Depth stops at 9. If the new rectangle does not overlap its parent, the depth is restored
	 * and false is returned, with the Graphics clip unchanged.
	 */
	public static boolean pushClip(Graphics g, int x, int y, int w, int h)
	{
		if (clipDepth < 9)
    {
      clipDepth += 1;
    }
			
		if (!applyClip(g, x, y, w, h))
		{
			if (clipDepth < 10)
      {
        clipDepth -= 1; 
      }
			return false;
		}
		return true;
	}
	
	/**
	 * Intersects the rectangle with the entry below clipDepth, stores it at clipDepth and applies
	 * it. With a parent at x=10, w=100, the input x=0, w=50 becomes x=10, w=40.
	 */
	private static boolean applyClip(Graphics g, int x, int y, int w, int h)
	{
		if (clipDepth > 0)
		{
			if (x < clipX[(clipDepth - 1)])
			{
				w = x + w - clipX[(clipDepth - 1)];
				x = clipX[(clipDepth - 1)];
			}
			if (x + w > clipX[(clipDepth - 1)] + clipWidth[(clipDepth - 1)])
      {
				w = clipX[(clipDepth - 1)] + clipWidth[(clipDepth - 1)] - x;
			}
			if (w < 0)
      {
        w = 0;
      }
			if (y < clipY[(clipDepth - 1)])
			{
				h = y + h - clipY[(clipDepth - 1)];
				y = clipY[(clipDepth - 1)];
			}
			if (y + h > clipY[(clipDepth - 1)] + clipHeight[(clipDepth - 1)])
      {
				h = clipY[(clipDepth - 1)] + clipHeight[(clipDepth - 1)] - y;
			}
			if (h < 0)
      {
        h = 0;
      }
		}
		
		if ((w <= 0) || (h <= 0))
		{
			return false;
		}
		clipX[clipDepth] = x;
		clipY[clipDepth] = y;
		clipWidth[clipDepth] = w;
		clipHeight[clipDepth] = h;
		g.setClip(x, y, w, h);
		
		return true;
	}
	
	public static void restoreClip(Graphics g)
	{
		applyClip(g, clipX[clipDepth], clipY[clipDepth], clipWidth[clipDepth], clipHeight[clipDepth]);
	}
	
	/**
	 * The stored parent is already inside its own parent, so re-applying it sets exactly that
	 * rectangle.
	 */
	public static void popClip(Graphics g)
	{
		if (clipDepth > 0)
    {
      clipDepth -= 1;
    }
		applyClip(g, clipX[clipDepth], clipY[clipDepth], clipWidth[clipDepth], clipHeight[clipDepth]);
	}
	
	// Sets the clip to the given rectangle limited to the current clip, without pushing it
	public static void setClipWithin(Graphics g, int x, int y, int w, int h)
	{
		if (x < clipX[clipDepth])
		{
			w = x + w - clipX[clipDepth];
			x = clipX[clipDepth];
		}
		if (x + w > clipX[clipDepth] + clipWidth[clipDepth])
    {
			w = clipX[clipDepth] + clipWidth[clipDepth] - x;
		}
		if (w < 0)
    {
      w = 0;
    }
		if (y < clipY[clipDepth])
		{
			h = y + h - clipY[clipDepth];
			y = clipY[clipDepth];
		}
		if (y + h > clipY[clipDepth] + clipHeight[clipDepth])
    {
			h = clipY[clipDepth] + clipHeight[clipDepth] - y;
		}
		if (h < 0)
    {
      h = 0;
    }
		g.setClip(x, y, w, h);
	}
	
	/**
	 * Ping-pongs between 1 and 7; at each end one call only flips the direction, so the value
	 * holds for one extra call.
	 */
	public static final void stepBold()
	{
		if (boldGrowing)
		{
			if (boldLevel < 7)
			{
				boldLevel += 1;
			}
			else
			{
				boldGrowing = false;
			}
		}
		else if (boldLevel > 1)
		{
			boldLevel -= 1;
		}
		else
		{
			boldGrowing = true;
		}
	}
	
	/**
	 * width -1 means measure buf first. Flags 1 and 8 center or right-align horizontally; 2 and 32
	 * center or bottom-align vertically. Always returns 1.
	 */
	public static int drawText(Graphics g, char[] buf, int width, int x, int y, int flags, int fontType)
	{
		char ch = '\000';
		
		if (width == -1)
			width = measureText(buf);
		
		// Handle horizontal offset
		if ((flags & 1) != 0)     // Align horizontal center
			x -= width >> 1;
		else if ((flags & 8) != 0)    // Align right
			x -= width;
		
		// Handle vertical offset
		if ((flags & 2) != 0)     // Align vertical center
			y -= lineHeight >> 1;
		else if ((flags & 32) != 0)   // Align bottom
			y -= lineHeight;
		
		// Each glyph's clip cell is glyphAdvance wide, but the pen moves only glyphDrawWidth, so
		// neighboring cells overlap by 6 px.
		x -= 3;
		
		if ((buf.length == 1) && ((buf[0] == '\r') || (buf[0] == '\n')))
		{
			// A lone carriage return or newline draws nothing and shifts the Graphics origin right
			// by spaceWidth; that shift stays on g.
			g.translate(spaceWidth, 0);
			return 1;
		}
		
		for (int i = 0; i < buf.length; i++)
		{
			ch = buf[i];
			
			if ((ch == 1) || (ch == ' ') || 
          (ch == 160)) {
				x += spaceWidth;
			}
			else if ((ch == 8203) || (ch == '\n')) {
				// zero width space and newline take no space
			}
			else {
				
				if (ch == 8220)
				{
					ch = '\000';
				}
				else if (ch == 8222)
				{
					ch = '\001';
				}
				else if (ch == 8364) {
					ch = '\002';
				}
				else if (ch == 173) {
					ch = '-';
				}
				
				if ((ch > 255) || (charIndex[ch] == -1))
				{
					continue;
				}
				short glyph = charIndex[ch];
				
				int srcX;
				int srcY;
				
				if (shortMetrics)
				{
					srcX = glyphX[glyph];
					srcY = glyphY[glyph];
				}
				else
				{
					srcX = glyphXInt[glyph];
					srcY = glyphYInt[glyph];
				}
				
				// The glyph's cell is clipped, and then the whole atlas is drawn shifted so that
				// atlas point (srcX, srcY) lands at (x, y); anchor 20 is TOP | LEFT.
				setClipWithin(g, x, y, glyphAdvance[glyph], lineHeight);
				
				if (fontType == 1)
				{
					for (int j = 0; j < boldLevel; j++)
					{
						g.drawImage(fontImages[0], x - srcX, y - srcY, 20);
					}
				}
				else if (fontType == 2)
				{
					for (int j = 0; j < 7; j++)
					{
						g.drawImage(fontImages[0], x - srcX, y - srcY, 20);
					}
				}
				else
        {
          g.drawImage(fontImages[0], x - srcX, y - srcY, 20);
        }
				x += glyphDrawWidth[glyph];
			}
		}
		// The last glyph's cell clip is replaced by the top clip-stack entry.
		setClipWithin(g, clipX[clipDepth], clipY[clipDepth], clipWidth[clipDepth], clipHeight[clipDepth]);
		
		return 1;
	}
}
