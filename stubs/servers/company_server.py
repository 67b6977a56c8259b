#!/usr/bin/env python3
"""Stand-in for the company server that the app downloads its database from and uploads its
dispense history to. It keeps a small data set of its own (products, shade cards, bases, can
sizes with prices, 16 colourants per product type, some shades) and computes each reply from the
request: the version to download, the lists, the shades of a chunk with the device's own ids,
the counts to check, a calibration per serial number, and which history rows it took.

Run: python3 stubs/servers/company_server.py --port 8091 (listens on 127.0.0.1 only). The app's
BASE_URL is then http://127.0.0.1:8091/.
"""
import json
import zlib

from http_stand_in import serve

VERSION = "2"
CAN_SIZES = [(1, 1000, "1 L", 1), (2, 4000, "4 L", 1), (3, 500, "500 ML", 1)]
PRODUCTS = [("Emulsion", 1), ("Distemper", 1), ("Enamel", 2), ("Primer", 2)]
SHADE_CARDS = [("Interior Card", 1), ("Exterior Card", 1), ("Solvent Card", 2)]
BASES = [("White", "W1", 1), ("Pastel", "P1", 1), ("Deep", "D1", 1), ("Clear", "C1", 2), ("Tint", "T1", 2)]
BASE_PRICE_PER_LITRE = {"W1": 250, "P1": 260, "D1": 280, "C1": 320, "T1": 340}


def colourants():
    rows = []
    for product_type, prefix in ((1, "D"), (2, "S")):
        for n in range(1, 17):
            rows.append({"Colourant": "%s Colourant %d" % ("Deco" if product_type == 1 else "Solvent", n),
                         "ColourantCode": "%s%02d" % (prefix, n),
                         "RMonitor": (n * 53) % 256, "GMonitor": (n * 97) % 256, "BMonitor": (n * 151) % 256,
                         "SpecificGravity": round(1.0 + n / 40.0, 3), "Price": 1500 + 100 * n, "Markup": 5,
                         "ProductType": product_type})
    return rows


def shades():
    """Three shades of each product, shade card and base of the same type, each of two colourants."""
    rows = []
    codes = {t: [c["ColourantCode"] for c in colourants() if c["ProductType"] == t] for t in (1, 2)}
    for product, ptype in PRODUCTS:
        for card, ctype in SHADE_CARDS:
            for base, code, btype in BASES:
                if not ptype == ctype == btype:
                    continue
                for n in range(1, 4):
                    k = len(rows)
                    rows.append({"Sh": "%s %s %d" % (base, product, n), "ShCd": "%s%s%d" % (code, product[:2].upper(), n),
                                 "Pr": product, "SubPr": card, "Bs": (base, code), "PrT": ptype, "Frm": "1000",
                                 "R": (k * 37) % 256, "G": (k * 71) % 256, "B": (k * 113) % 256,
                                 "Colourants": [(codes[ptype][k % 16], 1.5 * n), (codes[ptype][(k + 5) % 16], 0.5 * n)],
                                 "Rm": ""})
    return rows


def ok(result):
    return [{"status": "SUCCESS", "result": result}]


def local_ids(form, field, id_key, name_key):
    """Maps "name~type" (and the base code) to the device's own id, from the list it posted."""
    ids = {}
    for item in json.loads(form.get(field) or "[]"):
        name, _, ptype = item.get(name_key, "").rpartition("~")
        ids[(name, int(ptype or 0), item.get("Bcd"))] = item.get(id_key)
    return ids


def shade_chunk(form):
    start, end = int(form.get("startlimt", 1)), int(form.get("endlimit", 4000))
    products = local_ids(form, "product", "PId", "PNm")
    cards = local_ids(form, "subproduct", "subPId", "subPNm")
    bases = local_ids(form, "base", "BId", "BNm")
    result = []
    for number, shade in enumerate(shades(), start=1):
        if not start <= number <= end:
            continue
        ptype = shade["PrT"]
        row = {"ShID": number, "Sh": shade["Sh"], "ShCd": shade["ShCd"],
               "Pr": products.get((shade["Pr"], ptype, None), 0), "SubPr": cards.get((shade["SubPr"], ptype, None), 0),
               "Bs": bases.get((shade["Bs"][0], ptype, shade["Bs"][1]), 0), "PrT": ptype, "Frm": shade["Frm"],
               "R": shade["R"], "G": shade["G"], "B": shade["B"], "Rm": shade["Rm"]}
        for slot in range(1, 17):
            code, qty = shade["Colourants"][slot - 1] if slot <= len(shade["Colourants"]) else ("", 0)
            row["C%dCd" % slot], row["C%dQ" % slot] = code, (str(qty) if code else "0")
        result.append(row)
    return ok(result)


def calibration(form):
    serial = form.get("serial", "")
    if not serial:
        return [{"status": "FAILURE", "result": "Serial number not registered"}]
    rows = []
    for c in colourants():
        # Each machine's factors differ a little, by its serial number and the colourant.
        drift = (zlib.crc32((serial + c["ColourantCode"]).encode()) % 200) / 100.0 - 1.0
        for upper, factor in ((1, 140.0), (5, 141.1), (99999, 142.0)):
            rows.append({"ColorantCode": c["ColourantCode"], "Range": str(upper),
                         "CalibrationFactor": "%.2f" % (factor + drift), "CalibrationSFactor": "1"})
    return ok(rows)


def history(form):
    taken, refused = [], []
    for row in json.loads(form.get("data") or "[]"):
        guid = row.get("CommunicationGUID")
        if not guid:
            continue
        (taken if row.get("Shade") and row.get("BaseCode") else refused).append(guid)
    return [{"status": "SUCCESS", "successguid": ",".join(taken), "failguid": ",".join(refused)}]


def reply(path, form):
    if not (form.get("licensekey") or form.get("key")):
        return [{"status": "FAILURE", "result": "Licence key is not validated"}]
    if path == "dbversion.php":
        if form.get("version") == VERSION:
            return [{"status": "ERROR", "result": "Database is up to date"}]
        return ok(VERSION)
    if path == "cansize.php":
        return ok([{"CanSizeID": i, "CanSize": size, "CanSizeDescription": d, "CanSizeUnitID": u} for i, size, d, u in CAN_SIZES])
    if path == "product.php":
        return ok([{"Product": p, "ProductType": t} for p, t in PRODUCTS])
    if path == "subproduct.php":
        return ok([{"SubProduct": s, "ProductType": t} for s, t in SHADE_CARDS])
    if path == "base.php":
        rows = []
        for base, code, btype in BASES:
            for can_id, size, _, _ in CAN_SIZES:
                price = BASE_PRICE_PER_LITRE[code] * size / 1000.0
                rows.append({"Base": base, "BaseCode": code, "CanSizeID": can_id, "Price": price, "Markup": 10,
                             "DNPL": round(price * 1.3), "ProductType": btype})
        return ok(rows)
    if path == "colourant.php":
        return ok([dict(c, DNPL=c["Price"] * 1.2) for c in colourants()])
    if path == "shades.php":
        return shade_chunk(form)
    if path == "checkversion.php":
        return ok({"DBVersionId": VERSION, "Cancount": len(CAN_SIZES), "Basecount": len({b[1] for b in BASES}),
                   "Colorantcount": len(colourants()), "Shadecount": len(shades())})
    if path == "getcalibration.php":
        return calibration(form)
    if path == "history.php":
        return history(form)
    return None


if __name__ == "__main__":
    serve("company server", 8091, reply, gzipped=("shades.php",))
