/*
 * Adds no fields or methods to JSONResponseData, so all behaviour comes from the base class.
 */
package com.elrimex.BabyAlbum.communication.data;

public class UploadPhoneBookResponseData extends JSONResponseData{
}
