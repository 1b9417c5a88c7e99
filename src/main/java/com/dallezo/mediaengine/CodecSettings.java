/*
 * Codec configuration: getters report available and offered audio and video codecs as single
 * strings, and setOfferedCodecs sets both offered lists in one call, next to a G.729 Annex B flag.
 */
package com.dallezo.mediaengine;

public interface CodecSettings extends MediaEngineObject
  {
  String getAvailableAudioCodecs();
  String getAvailableVideoCodecs();
  String getOfferedAudioCodecs();
  boolean getOfferedG729AnnexB();
  String getOfferedVideoCodecs();

  void setOfferedCodecs(String audioCodecs, String videoCodecs);
  void setOfferedG729AnnexB(boolean offerG729AnnexB);
  }
