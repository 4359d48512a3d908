package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description Response数据Base类(完全虚拟类)
 *
 * 所有的Response数据类均需实现该接口以利于框架自动将收到的通信中的响应数据（例如JSON/XML等）转换为相应的数据类型
 *
 */
public interface IResponseData {
}
