/*
 * Breaks text into lines that fit lineWidth pixels in the given font, adding characters one at a
 * time and starting a new line when the width is exceeded or at a '$', which is dropped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	// テキスト折り返し（'$' で強制改行）
	public static String[] wrapText(String text, int lineWidth, Font font) {
		// Only sizes the Vector: with lineWidth 120 and a 12-pixel character, chars is 10 and a
		// 25-character text gives an initial capacity of 3.
		int wordWidth = font.charWidth('\u554a');
		int chars = lineWidth / wordWidth;
		int rows;
		if (text.length() % chars == 0) {
			rows = text.length() / chars;
		} else {
			rows = text.length() / chars + 1;
		}

		Vector lines = new Vector(rows);
		StringBuffer currentLine = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '$') {
				lines.addElement(currentLine.toString());
				currentLine.delete(0, currentLine.length());
			} else {
				currentLine.append(text.charAt(i));
				if (font.stringWidth(currentLine.toString()) > lineWidth) {
					currentLine.deleteCharAt(currentLine.length() - 1);
					lines.addElement(currentLine.toString());
					currentLine.delete(0, currentLine.length());
					// はみ出した文字は次の行で再度処理する
					i--;
				}
			}
		}
		// The final line is always added, so empty text gives one empty string and a trailing '$'
		// gives a trailing empty line.
		lines.addElement(currentLine.toString());
		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = (String) lines.elementAt(i);
		}
		return result;
	}
}
