/*
 * Wraps a serial device opened through the native serialport-jni library. openPort stores the
 * native handle, and the later calls pass that handle back to the native read, write, clear and
 * close functions. The isOpened flag gates clearPort, closePort, readPort and writePort, so they
 * do nothing or return -2 until openPort succeeds. On success the same descriptor also backs an
 * input and an output stream that callers can fetch instead of using readPort and writePort.
 */
package com.evtator.idr.comm.serial;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonSerialPort {
    
    /**
     * Native handle from open, -1 while closed; setFileID changes it without touching isOpened.
     */
    private int mFileID = -1;
    private FileDescriptor mFileDesc;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    
    private boolean isOpened = false;
    
    static {
        // Every native method below needs this library, and it is loaded once when the class is
        // initialised.
        System.loadLibrary("serialport-jni");
    }

    public int openPort(String port, int BaudRate) {
        int fd = open(port, BaudRate);
        // on failure the native result is returned unchanged
        int ret = fd;
        // Only a positive handle counts as open; zero or a negative result leaves every field
        // unchanged.
        if(fd>0) {
            mFileID = fd;
            mFileDesc = getFileDescriptor(fd);
            mFileInputStream = new FileInputStream(mFileDesc);
            mFileOutputStream = new FileOutputStream(mFileDesc);
            isOpened = true;
            ret = 0;
        }
        return ret;
    }
    
    public void closePort() {
        if(isOpened) {
            // The native handle is closed before the streams; if closing a stream throws, the
            // trace is printed and the fields are still reset.
            close(mFileID);
            mFileID = -1;
            mFileDesc = null;
            try {
                mFileInputStream.close();
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileInputStream = null;
            mFileOutputStream = null;
            isOpened = false;
        }
        
    }
    
    public void clearPort() {
        if(isOpened) {
            clear(mFileID);
        }
    }
    
    public int readPort(byte[] buf, int count) {
        if(isOpened) {
            return read(mFileID, buf, count);
        } else {
            // -2 means the port is not open, separate from whatever the native read reports.
            return -2;
        }
    }
    
    public int writePort(byte[] buf, int count) {
        if(isOpened) {
            return write(mFileID, buf, count);
         } else {
             return -2;
         }
    }
    
    /**
     * Takes no handle and ignores isOpened, so it can be called before openPort.
     */
    public void setReadTimeout(int timeout) {
        SetReadTimeout(timeout);
    }

    public void setWriteTimeout(int timeout) {
        SetWriteTimeout(timeout);
    }
    
    private native int open(String port, int BaudRate);
    private native void close(int fd);
    private native void clear(int fd);
    private native FileDescriptor getFileDescriptor(int fd);
    private native int read(int fd, byte[] buf, int count);
    private native int write(int fd, byte[] buf, int count);
    private native void SetReadTimeout(int timeout);
    private native void SetWriteTimeout(int timeout);

    public int getFileID() {
        return mFileID;
    }

    public void setFileID(int fd) {
        this.mFileID = fd;
    }

    public FileInputStream getFileInputStream() {
        return mFileInputStream;
    }

    public void setFileInputStream(FileInputStream inputStream) {
        this.mFileInputStream = inputStream;
    }

    public FileOutputStream getFileOutputStream() {
        return mFileOutputStream;
    }

    public void setFileOutputStream(FileOutputStream outputStream) {
        this.mFileOutputStream = outputStream;
    }
}
