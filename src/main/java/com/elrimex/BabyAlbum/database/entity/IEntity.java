package com.elrimex.BabyAlbum.database.entity;

/**
 *IEntity 定义数据表的实体接口
 */
public interface IEntity {
}
