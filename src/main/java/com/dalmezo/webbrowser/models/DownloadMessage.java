/*
 * Holds one DownloadFile in a final field set at construction.
 */
package com.dalmezo.webbrowser.models;

public class DownloadMessage {
  public final DownloadFile file;

  public DownloadMessage(DownloadFile file){
    this.file = file;
  }
}
