/* Stand-in for BoomMenu's PiecePlaceEnum: how many pieces (and so buttons) a BoomMenuButton holds. */
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    HAM_4(4);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
