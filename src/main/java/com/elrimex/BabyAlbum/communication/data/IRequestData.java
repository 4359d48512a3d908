package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description Request数据Base类(完全虚拟类)
 *
 * 所有的Request数据类均需实现该接口以利于框架自动将数据转化为之后联部通信所需要的格式(JSON/XML等)
 *
 */
public interface IRequestData {
}
