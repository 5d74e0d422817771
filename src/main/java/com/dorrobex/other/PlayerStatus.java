package com.dorrobex.other;

/**
 * 播放器状态
 */
public enum PlayerStatus {
    IDLE,       //空闲
    LOADING,    //加载中
    SUCCESS,    //播放成功
    STOPPING,   //surface销毁而暂停,可恢复
    FAILED,     //播放失败
    EXCEPTION   //取流异常
}
