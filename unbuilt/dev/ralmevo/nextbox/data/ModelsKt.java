/*
 * Builds one shared JSON instance when the class loads and maps lowercase protocol identifiers to
 * the labels shown to users; getNbJson always hands out that single instance, configured by
 * NbJson$lambda$0.
 */
package dev.ralmevo.nextbox.data;

import dev.ralmevo.nextbox.ui.I18nKt;

import unnamed.JsonConfigLambda;
import unnamed.m83;
import unnamed.t71;
import unnamed.y71;
import unnamed.z31;

public final class ModelsKt {
   private static final t71 NbJson = z31.a(new JsonConfigLambda(0));

   /**
    * Sets the builder's a and c flags and clears b, then returns the m83.a value that the builder
    * lambda's signature requires.
    */
   private static final m83 NbJson$lambda$0(y71 $this$Json) {
      $this$Json.c = true;
      $this$Json.b = false;
      $this$Json.a = true;
      return m83.a;
   }

   // Accessor through which the Json builder lambda reaches the private configuration.
   public static m83 configureJson$lambda$0(y71 configureJson) {
      return NbJson$lambda$0(configureJson);
   }

   public static final t71 getNbJson() {
      return NbJson;
   }

   /**
    * Matching is exact and case-sensitive: "hysteria2" gives "Hysteria2", but "Hysteria2" falls
    * through. A null receiver throws NullPointerException from the String switch.
    */
   public static final String protocolName(String $this$protocolName) {
      switch ($this$protocolName) {
         case "shadowtls":
            return "ShadowTLS";
         case "shadowsocks":
            return "Shadowsocks";
         case "anytls":
            return "AnyTLS";
         case "trojan":
            return "Trojan";
         case "hysteria2":
            return "Hysteria2";
         case "http":
            return "HTTP";
         case "tuic":
            return "TUIC";
         case "chain":
            // The only label routed through I18nKt.T; every other label is a fixed string.
            return I18nKt.T("链式代理");
         case "naive":
            return "NaiveProxy";
         case "socks":
            return "SOCKS";
         case "vless":
            return "VLESS";
         case "vmess":
            return "VMess";
         default:
            break;
      }

      // Unknown identifiers come back unchanged, so "wireguard" stays "wireguard".
      return $this$protocolName;
   }
}
