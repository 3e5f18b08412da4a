/*
 * Holds a positive whole number as decimal digits, typed key by key and read as a long; editable
 * gates only pressDigit and backspace.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 *  纯数字输入器.
 */
public final class NumberInput {
    private StringBuffer buffer=new StringBuffer();
    private int maxLength;
    public boolean editable;
    
    public NumberInput(int max,int initial){
        maxLength=max;
        if(initial>0){buffer.append(initial);}
        // Keeps the leading digits: max 2 and initial 345 store "34".
        if(buffer.length()>max){buffer.delete(max, buffer.length());}
    }
    
    public final void setValue(long l){
    	if(buffer.length()>0){buffer.delete(0, buffer.length());}
        // Zero or negative leaves the buffer empty; no maxLength trim is applied here.
        if(l>0){buffer.append(l);}
    }
    
    public final void clear(){
        if(buffer.length()>0){buffer.delete(0, buffer.length());}
    }
    
    /**
     * 获得当前数值
     * @return 数值，为空时返回-1
     */
    public final long getValue(){
        // No path stores a leading 0, so zero is only ever the empty buffer, which reads as -1.
        if(buffer.length()>0){return Long.parseLong(buffer.toString());}
        return -1;
    }
    
    /**
     * 按键
     * @param key 按键码
     */    
    public final void pressDigit(int key){
        if(!editable){return;}
        switch(key){
        case Canvas.KEY_NUM0:case Canvas.KEY_NUM1:case Canvas.KEY_NUM2:case Canvas.KEY_NUM3:case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:case Canvas.KEY_NUM6:case Canvas.KEY_NUM7:case Canvas.KEY_NUM8:case Canvas.KEY_NUM9:
            if(buffer.length()<maxLength){
                // KEY_NUM0..KEY_NUM9 equal the character codes of '0'..'9', so KEY_NUM7 (55) gives
                // 7; digits beyond maxLength are ignored.
                int digit=key-48;
                if(buffer.length()==0&&digit==0){return;}
                buffer.append(digit);
            }
        }
    }
    
    public final void backspace(){
        if(!editable){return;}
        if(buffer.length()>0){buffer.deleteCharAt(buffer.length()-1);}
    }
    
    /**
     * 获取字符形式(在LCDUI中绘图用到).
     * @return 字符形式的数值，0已被省略
     */
    public final String toString(){return buffer.toString();}
}
