-- The router's tables on PostgreSQL. Edge ids in arrays are numeric, read back as BigDecimal.

-- Turn restriction generation (TurnRestriction) reads these two tables...
CREATE TABLE IF NOT EXISTS restricted_nodes (
  inedges  numeric[],
  outedges numeric[]
);

CREATE TABLE IF NOT EXISTS restricted_edges (
  edge_id  bigint PRIMARY KEY,
  divider  char(1),
  startx1  double precision,
  starty1  double precision,
  startx2  double precision,
  starty2  double precision,
  endx1    double precision,
  endy1    double precision,
  endx2    double precision,
  endy2    double precision
);

-- ...and writes the blocked outgoing edges of each incoming edge here.
CREATE TABLE IF NOT EXISTS edge_part (
  edge_id           bigint PRIMARY KEY,
  turn_restrictions numeric[]
);

-- The data version that RouterVersion checks.
CREATE TABLE IF NOT EXISTS sdo_router_data_version (
  data_version varchar(32)
);

-- Route edge ids written by RouterUtility.writeRouteEdgeIds.
CREATE TABLE IF NOT EXISTS route_edges (
  route_id    integer,
  seq_num     integer,
  edge_id     bigint,
  router_type varchar(32)
);
