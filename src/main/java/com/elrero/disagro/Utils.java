package com.elrero.disagro;

public class Utils {

    /**
     * The e-mail as a Realtime Database key, which may not hold ".", "#", "$", "[", "]" or "/".
     * Each of these, and "," itself, becomes "," followed by its own letter, so two different
     * e-mails never share a key: "ana.p@x.com" gives "ana,pp@x,pcom".
     */
    public static String encodeEmail(String email) {
        return email.replace(",", ",c").replace(".", ",p").replace("#", ",h")
                .replace("$", ",d").replace("[", ",l").replace("]", ",r").replace("/", ",s");
    }
}
