/*
 * Stand-in for the hidapi library and the Blynclights behind it: no USB device is attached here.
 * Holds only the functions that hid4java calls. The attached devices are the lines of the file
 * named by HIDAPI_STUB_DEVICES ("path vid pid product", ids in hex), read at every enumeration.
 * Every write is logged in hex to the file named by HIDAPI_STUB_LOG, or to stderr.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

struct hid_device_info {
	char *path;
	unsigned short vendor_id;
	unsigned short product_id;
	wchar_t *serial_number;
	unsigned short release_number;
	wchar_t *manufacturer_string;
	wchar_t *product_string;
	unsigned short usage_page;
	unsigned short usage;
	int interface_number;
	struct hid_device_info *next;
};

typedef struct hid_device_ { char path[256]; } hid_device;

int hid_init(void) { return 0; }

int hid_exit(void) { return 0; }

static wchar_t *wide(const char *s)
{
	size_t n = strlen(s);
	wchar_t *w = calloc(n + 1, sizeof(wchar_t));
	for (size_t i = 0; i < n; i++)
		w[i] = (unsigned char) s[i];
	return w;
}

struct hid_device_info *hid_enumerate(unsigned short vendor_id, unsigned short product_id)
{
	const char *name = getenv("HIDAPI_STUB_DEVICES");
	FILE *f = name ? fopen(name, "r") : NULL;
	struct hid_device_info *first = NULL, **last = &first;
	char path[256], product[256];
	unsigned short vid, pid;
	while (f && fscanf(f, "%255s %hx %hx %255[^\n]", path, &vid, &pid, product) == 4) {
		if ((vendor_id && vendor_id != vid) || (product_id && product_id != pid))
			continue;
		struct hid_device_info *d = calloc(1, sizeof *d);
		d->path = strdup(path);
		d->vendor_id = vid;
		d->product_id = pid;
		d->serial_number = wide("");
		d->manufacturer_string = wide("");
		d->product_string = wide(product);
		*last = d;
		last = &d->next;
	}
	if (f)
		fclose(f);
	return first;
}

void hid_free_enumeration(struct hid_device_info *devs)
{
	while (devs) {
		struct hid_device_info *next = devs->next;
		free(devs->path);
		free(devs->serial_number);
		free(devs->manufacturer_string);
		free(devs->product_string);
		free(devs);
		devs = next;
	}
}

hid_device *hid_open_path(const char *path)
{
	struct hid_device_info *devs = hid_enumerate(0, 0), *d;
	hid_device *dev = NULL;
	for (d = devs; d && !dev; d = d->next)
		if (strcmp(d->path, path) == 0) {
			dev = calloc(1, sizeof *dev);
			snprintf(dev->path, sizeof dev->path, "%s", path);
		}
	hid_free_enumeration(devs);
	return dev;
}

int hid_write(hid_device *dev, const unsigned char *data, size_t length)
{
	const char *name = getenv("HIDAPI_STUB_LOG");
	FILE *f = name ? fopen(name, "a") : stderr;
	if (!f)
		return -1;
	fprintf(f, "%s:", dev->path);
	for (size_t i = 0; i < length; i++)
		fprintf(f, " %02x", data[i]);
	fprintf(f, "\n");
	if (f != stderr)
		fclose(f);
	return (int) length;
}

void hid_close(hid_device *dev)
{
	free(dev);
}
