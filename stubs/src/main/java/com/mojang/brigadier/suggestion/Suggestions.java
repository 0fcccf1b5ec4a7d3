// Stand-in for Brigadier: the completion suggestions of a line, sorted.
package com.mojang.brigadier.suggestion;

import java.util.Comparator;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list.stream().distinct().sorted(Comparator.comparing(Suggestion::text)).toList();
    }

    public List<Suggestion> getList() { return list; }
}
