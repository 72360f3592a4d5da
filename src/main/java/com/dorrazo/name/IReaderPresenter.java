/*
 * Declares the command codes and the start, stop, command and release calls for a card-reading
 * presenter.
 */
package com.dorrazo.name;

public interface IReaderPresenter {

    int CMD_OPEN = 0;
    int CMD_FIND = 1;
    int CMD_SELECT = 2;
    int CMD_READBASEMSG = 3;
    int CMD_CLOSE = 4;

    /**
     * 开启读卡
     *
     * @param bean 读卡信息
     */
    void startReadcard(DeviceParamBean bean);

    /**
     * 关闭读卡
     */
    void stopReadcard();

    void sendCmd(int cmd);

    void release();
}
