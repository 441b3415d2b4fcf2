/*
 * Prints key/value pairs to standard output as an indented tree, padding each key so the separator
 * lands in the same column at every depth. Callers enter a level with indent(), print siblings
 * with println, print the final sibling with printLast, and leave with retreat(). reset() starts a
 * new tree. The fields indentNum, lastMark and current are state shared by these calls, so lines
 * must be printed in tree order.
 */
package com.huawei.scheduler.superior.client.util;

import com.huawei.scheduler.superior.common.webservice.WSResource;

import java.io.PrintStream;
import java.util.BitSet;

/**
 * 垂直打印类.<br>
 * 
 */
public class VerticalPrinter {

    /**
     * 默认key宽度
     */
    private static int defaultKeyWidth = 30;
    
    private static String defaultKeyValueSeparator = ": ";
    
    /**
     * 打印控制
     */
    private BitSet lastMark = new BitSet();
    private int indentNum = 0;
    private int keySpace = defaultKeyWidth;
    /**
     * Key pad width at the current depth. It drops by 2 per level because each level adds a
     * 2-character prefix, which keeps the separator at column keySpace.
     */
    private int current = defaultKeyWidth;
    
    /**
     * 输出流
     */
    private PrintStream out = System.out;
    
    /**
     * 打印该属性到树的叶子处. <br>
     * 必须在该层所有属性打印结束后调用该函数
     * @param key
     * @param value
     */
    public void printLast(String key, String value) {
        println(key, value, true);
        // The bit is cleared after printing, so this leaf still gets the "`-" connector, while any
        // later deeper lines leave this column blank.
        lastMark.set(indentNum, false);
    }
    
    /**
     * 打印最后该叶子处的属性和数值<br>
     * {@link #printLast(String, String)}
     * @param key
     * @param value
     */
    public void printLast(String key, int value) {
        println(key, String.valueOf(value), true);
        lastMark.set(indentNum, false);
    }
    
    public void printLast(String key, WSResource res) {
        // A null resource prints as an empty value.
        println(key, (res == null ? "" : res.toForttedString()), true);
        lastMark.set(indentNum, false);
    }
    
    /**
     * 打印复合的属性.<br>
     * 
     * @param key 属性名称
     * @param value 属性的取值
     */
    public void println(String key, String value) {
        println(key, value, false);
    }
    
    /**
     * 打印逻辑属性. 数值true/false
     * @param key 属性key
     * @param value  属性值.
     */
    public void println(String key, boolean value) {
        println(key, Boolean.toString(value), false);
    }

    
    /**
     * 打印普通属性 . 数值类型整数
     * @param key
     * @param value
     */
    public void println(String key, int value) {
        println(key, String.valueOf(value), false);
    }
    
    public void println(String key, double value) {
        println(key, String.valueOf(value), false);
    }
    
    public void println(String key, WSResource res) {
        println(key, (res == null ? "" : res.toForttedString()));
    }

    /**
     * 主函数. 打印元素. 区别是否是叶子属性
     * @param key key
     * @param value value. null为空字符串
     * @param last isLeaf叶子
     */
    public void println(String key, String value, boolean last) {
        StringBuilder sb = new StringBuilder();
        if (indentNum > 0) {
            for (int i = 0; i < indentNum; i++) {
                // Only the deepest column gets a connector; each earlier column gets a bar if
                // level i+1 is still open. Example: at depth 2 with bits 1 and 2 set, the prefix
                // is "| |-" and the key is padded to 26, for 30 characters in total at the default
                // width.
                if (i == indentNum - 1) {
                    sb.append(last ? "`-" : "|-");
                } else {
                    if (lastMark.get(i + 1)) {
                        sb.append("| ");
                    } else {
                        sb.append("  ");
                    }
                }
            }
        }
        sb.append(String.format("%-" + current + "s", key));
        sb.append(defaultKeyValueSeparator);
        // A null value prints as nothing after the separator.
        sb.append(value == null ? "" : value);
        out.println(sb);
    }
    
    /**
     * 输出key-value, key按keySpace宽度对齐. 不缩进
     * @param key key
     * @param value value
     */
    public void printNoIndent(String key, String value) {
        StringBuilder sb = new StringBuilder();
        // Pads to keySpace rather than current, so the output ignores the tree depth.
        sb.append(String.format("%-" + keySpace + "s", key));
        sb.append(defaultKeyValueSeparator);
        sb.append(value);
        out.println(sb);
    }
    
    public void printNoIndent(String key, int value) {
        printNoIndent(key, String.valueOf(value));
    }
    
    /**
     * 原样输出. 不缩进
     * @param value 值
     */
    public void println(String value) {
        out.println(value);
    }
    
    /**
     * 空行.
     */
    public void println() {
        StringBuilder sb = new StringBuilder();
        if (indentNum > 0) {
            for (int i = 0; i < indentNum; i++) {
                // Unlike the keyed println, the deepest column also checks its mark, so this line
                // shows only the continuing bars, padded out to the current key width.
                if (lastMark.get(i + 1)) {
                    sb.append("| ");
                } else {
                    sb.append("  ");
                }
            }
        }
        sb.append(String.format("%-" + current + "s", " "));
        this.out.println(sb);
    }
    
    /**
     * 空行.
     */
    public void printNoIndent() {
        out.println();
    }
    
    /**
     * 设置key所占的长度. 
     * @param lenght key的总长度(包括key)
     */
    public void setKeyTotalSpaceLenth(int lenght) {
        // current picks up the new width only at the next reset().
        keySpace = lenght;
    }
    
    /**
     * 重新打印的标志.<br>
     * 清除缩进状态, 恢复初始key宽度. <br>
     */
    public void reset() {
        lastMark.clear();
        indentNum = 0;
        current = keySpace;
    }
    
    /**
     * 进入下一层节点.<br>
     */
    public void indent() {
        indentNum++;
        lastMark.set(indentNum);
        current -= 2;
    }
    
    /**
     * 回溯到一个节点.<br>
     */
    public void retreat() {
        indentNum--;
        // Undoes the width change from indent; the level's lastMark bit is not cleared here, but
        // the next indent() sets it again.
        current += 2;
    }
    
}
