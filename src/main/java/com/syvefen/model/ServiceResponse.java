package com.syvefen.model;

/**
 * This class wraps the data of a service response together with its meta and pagination information.
 * 该类包装服务响应的数据及其元信息和分页信息。
 *
 */
public class ServiceResponse<T> {
	/**
	 * Wraps one response. meta, data and pagination may each be null.
	 */
	public Meta meta;
	public T data;
	public Pagination pagination;
}
