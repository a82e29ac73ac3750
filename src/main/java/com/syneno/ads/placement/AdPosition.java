package com.syneno.ads.placement;

/** Stand-in for the ad SDK's placement: the grid row and column an ad would take. */
public class AdPosition {
    private final int row;
    private final int column;

    public AdPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
