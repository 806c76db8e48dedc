package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Type enum to represent valid FieldObjects. Deserializers will only return one of these
 * types to ensure that we know what type the string is before we use it.
 */
public enum Type {
    /**
     * Deserialisers return only these constants, so consumers can switch over them exhaustively.
     */
    REGULAR,
    STRIKETHROUGH,
    CAPITALIZE,
    UPPERCASE,
    BOLD,
    ITALIC,
    UNDERLINE,
}
