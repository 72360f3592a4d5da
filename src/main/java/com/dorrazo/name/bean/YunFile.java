package com.dorrazo.name.bean;

/**
 * An entry of YunFileData's lists; nothing reads its members.
 */
public class YunFile {
}
