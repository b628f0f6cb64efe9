package pk.talvarex;

// Only the type of Maps.mapDirections, which nothing assigns or uses; GMapV2DirectionJson does the routes.
public class GMapV2Direction
{
}
