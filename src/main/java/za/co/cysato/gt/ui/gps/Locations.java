/*
 * Lists the areas the app knows about. Each constant pairs a display name with a routes file name
 * and a stops file name, which callers read through the three getters. The constants hold only
 * these fixed strings and no other state.
 */
package za.co.cysato.gt.ui.gps;

public enum Locations {
    ALL          ("ALL", "all", ""),
    B_HATFIELD   ("Hatfield", "coords_Hatfield.json", "stops_Hatfield.json"),
    B_PRETORIA   ("Pretoria", "coords_Pretoria.json", "stops_Pretoria.json"),
    B_CENTURION  ("Centurion", "coords_Centurion.json", "stops_Centurion.json"),
    B_MIDRAND    ("Midrand", "coords_Midrand.json", "stops_Midrand.json"),
    B_MARLBORO   ("Marlboro", "", ""),
    B_SANDTON    ("Sandton", "coords_Sandton.json", "stops_Sandton.json"),
    B_ROSEBANK   ("Rosebank", "coords_Rosebank.json", "stops_Rosebank.json"),
    B_PARK       ("Park", "coords_Park.json", "stops_Park.json"),
    B_RHODESFIELD("Rhodesfield", "coords_Rhodesfield.json", "stops_Rhodesfield.json"),
    S_ALL        ("Stations", "", "co_stations.dat"),
    BUS_TRACKING ("BusTracking", "", "");

    private String _file;
    private String _fileRoutes;
    private String _area;

    /**
     * Arguments come in the order area name, routes file, stops file, which differs from the order
     * the fields are declared in. The third argument is what getFileName returns, and the second
     * is what getRoutesFileName returns.
     */
    private Locations(String areaName, String fileRoutes, String fileName){
        this._file = fileName;
        this._fileRoutes = fileRoutes;
        this._area = areaName;
    }

    public String getFileName() {
        return this._file;
    }

    public String getAreaName() {
        return this._area;
    }

    public String getRoutesFileName() {
        return this._fileRoutes;
    }
}
